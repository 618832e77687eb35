#!/usr/bin/env python3
"""Packages the app's res/ with the AARs' own res/ through Debian's aapt, for Robolectric.

Writes target/resources.ap_, the manifest it was linked with, the AARs' R.java files (the app's own
R.java is committed and kept) and test-classes/com/android/tools/test_config.properties.
Debian's aapt is API 29, so two things in the AARs' values are rewritten: `<id name=X/>` becomes
`<item type="id" .../>`, and the attr android:lStar (API 31) is dropped.
usage: resources.py <repo root> <app module target dir> <aar folder>
"""
import glob, os, re, shutil, subprocess, sys, xml.etree.ElementTree as ET

root, target, aars = sys.argv[1:4]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
TOOLS = '{http://schemas.android.com/tools}'
work = os.path.join(target, 'aapt')
gen = os.path.join(target, 'generated-sources', 'aapt')
shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)

# The AARs' resources, in a stable order, and the packages whose R class they need.
res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(aars, '*'))):
    res = os.path.join(aar, 'res')
    if os.path.isdir(res) and os.listdir(res):
        dest = os.path.join(work, 'libres', os.path.basename(aar))
        shutil.copytree(res, dest)
        for values in glob.glob(os.path.join(dest, 'values*', '*.xml')):
            text = open(values, encoding='utf-8').read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
            open(values, 'w', encoding='utf-8').write(text)
        res_dirs.append(dest)
    rtxt = os.path.join(aar, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        pkg = ET.parse(os.path.join(aar, 'AndroidManifest.xml')).getroot().get('package')
        if pkg and pkg not in packages:
            packages.append(pkg)

# The manifest merger's part that matters here: elements marked tools:node="remove" go, tools:* attributes too.
ET.register_namespace('android', 'http://schemas.android.com/apk/res/android')
tree = ET.parse(os.path.join(root, 'src', 'main', 'AndroidManifest.xml'))
app_id = tree.getroot().get('package')
def strip(node):
    for child in list(node):
        if child.get(TOOLS + 'node') == 'remove':
            node.remove(child)
        else:
            strip(child)
    for key in [k for k in node.attrib if k.startswith(TOOLS)]:
        del node.attrib[key]
    for key, value in node.attrib.items():
        node.set(key, value.replace('${applicationId}', app_id))
strip(tree.getroot())
manifest = os.path.join(target, 'AndroidManifest.xml')
tree.write(manifest, encoding='utf-8', xml_declaration=True)

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
       '-S', os.path.join(root, 'src', 'main', 'res')]
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['-F', os.path.join(target, 'resources.ap_'), '-J', gen, '--extra-packages', ':'.join(packages)]
subprocess.run(cmd, check=True)

# The app's R.java is committed; its ids are pinned by res/values/public.xml. Check they agree.
generated = os.path.join(gen, *app_id.split('.'), 'R.java')
committed = open(os.path.join(root, 'src', 'main', 'java', *app_id.split('.'), 'R.java')).read()
made = open(generated).read()
pinned = [(typ, name, value) for typ, body in re.findall(r'class (\w+) \{(.*?)private', committed, re.S)
          for name, value in re.findall(r'int (\w+) = (\d+);', body)]
for typ, name, value in pinned:
    m = re.search(r'class %s \{(.*?)\n    \}' % typ, made, re.S)
    if not m or not re.search(r'int %s ?= ?0x%08x;' % (name, int(value)), m.group(1)):
        sys.exit('resources.py: R.%s.%s is not at id %s' % (typ, name, value))
os.remove(generated)

# androidx.core reads ColorStateListItem_android_lStar for every colour selector: point it at the compat attr.
core_r = os.path.join(gen, 'androidx', 'core', 'R.java')
if os.path.exists(core_r):
    text = open(core_r).read()
    m = re.search(r'public static final int ColorStateListItem_lStar = (\d+);', text)
    if m and 'ColorStateListItem_android_lStar' not in text:
        text = text.replace(m.group(0), m.group(0) + '\n    public static final int ColorStateListItem_android_lStar = %s;' % m.group(1))
        open(core_r, 'w').write(text)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(target, 'resources.ap_')))
    f.write('android_merged_manifest=%s\n' % os.path.abspath(manifest))
    f.write('android_custom_package=%s\n' % app_id)
