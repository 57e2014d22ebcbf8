#!/usr/bin/env python3
"""gen-lib-r.py APP_R_TXT OUT_DIR AAR_DIR...: writes <package>/R.java for each library that has an
R.txt, with only the names in that R.txt and the app's ids for them (what the Android Gradle plugin does)."""
import os, re, sys, xml.etree.ElementTree as ET

app_r, salida, aars = sys.argv[1], sys.argv[2], sys.argv[3:]
ids = {}
for linea in open(app_r):
    tipo_java, clase, nombre, valor = linea.rstrip("\n").split(" ", 3)
    ids[(clase, nombre)] = (tipo_java, valor)

for aar in aars:
    r_txt = os.path.join(aar, "R.txt")
    if not os.path.exists(r_txt) or os.path.getsize(r_txt) == 0:
        continue
    paquete = ET.parse(os.path.join(aar, "AndroidManifest.xml")).getroot().get("package")
    clases = {}
    for linea in open(r_txt):
        partes = linea.rstrip("\n").split(" ", 3)
        if len(partes) < 4 or (partes[1], partes[2]) not in ids:
            continue
        tipo_java, valor = ids[(partes[1], partes[2])]
        clases.setdefault(partes[1], []).append((tipo_java, partes[2], valor))
    carpeta = os.path.join(salida, *paquete.split("."))
    os.makedirs(carpeta, exist_ok=True)
    with open(os.path.join(carpeta, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % paquete)
        for clase, campos in sorted(clases.items()):
            f.write("  public static final class %s {\n" % clase)
            for tipo_java, nombre, valor in campos:
                f.write("    public static final %s %s = %s;\n" % (tipo_java, nombre, valor))
            f.write("  }\n")
        f.write("}\n")
