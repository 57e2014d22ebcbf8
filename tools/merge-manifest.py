#!/usr/bin/env python3
"""merge-manifest.py APP_MANIFEST OUT LIB_MANIFEST...: the app manifest plus the libraries' permissions
and <application> children (aapt 1 has no manifest merger). Elements of one tag and android:name are
merged into one; ${applicationId} becomes the app package; tools: attributes are dropped."""
import sys, xml.etree.ElementTree as ET

A = "{http://schemas.android.com/apk/res/android}"
T = "{http://schemas.android.com/tools}"
ET.register_namespace("android", A[1:-1])

def leer(ruta, paquete):
    texto = open(ruta, encoding="utf-8").read()
    if paquete:
        texto = texto.replace("${applicationId}", paquete)
    raiz = ET.fromstring(texto)
    for e in raiz.iter():
        for k in [k for k in e.attrib if k.startswith(T)]:
            del e.attrib[k]
    return raiz

def unir(destino, origen):
    for hijo in origen:
        nombre = hijo.get(A + "name")
        igual = next((e for e in destino if e.tag == hijo.tag and nombre and e.get(A + "name") == nombre), None)
        if igual is None:
            destino.append(hijo)
        else:
            unir(igual, hijo)

app_ruta, salida, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
app = leer(app_ruta, None)
paquete = app.get("package")
app = leer(app_ruta, paquete)
aplicacion = app.find("application")
for ruta in libs:
    try:
        lib = leer(ruta, paquete)
    except FileNotFoundError:
        continue
    for e in lib:
        if e.tag in ("uses-permission", "permission"):
            unir(app, [e])
        elif e.tag == "application":
            unir(aplicacion, e)
ET.ElementTree(app).write(salida, encoding="utf-8", xml_declaration=True)
