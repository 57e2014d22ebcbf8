/*
 * Fragment that inflates fragment_three_layout and returns that view, with no listeners, data or
 * state of its own.
 */
package braridor.sbcbackpack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentThree extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_three_layout, container, false);
    }
}
