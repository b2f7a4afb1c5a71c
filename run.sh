#!/bin/sh
# Starts the launcher in Equinox from the bundles that `mvn package` left in target/
here=$(cd "$(dirname "$0")" && pwd)
dep=$here/target/dependency
bundles=reference:file:$here/target/classes
for jar in "$dep"/*.jar; do
	case $jar in
	*/org.eclipse.osgi-[0-9]*|*/org.eclipse.equinox.launcher-*|*/osgi.annotation-*) ;;
	*/org.eclipse.core.runtime-*) bundles=$bundles,reference:file:$jar@start ;;
	*) bundles=$bundles,reference:file:$jar ;;
	esac
done
PATH=$here/stubs:$PATH exec java -Dosgi.framework=file:$(ls "$dep"/org.eclipse.osgi-[0-9]*.jar) -Dosgi.bundles=$bundles \
	-jar "$dep"/org.eclipse.equinox.launcher-*.jar -application com.dorrador.topgogogo.launcher.application -consoleLog \
	-data "$HOME/.topgogogo" -configuration "$(mktemp -d)"
