// Run by gmavenplus-plugin after android.groovy (phase initialize). kapt's Kotlin analysis resolves
// Java types (the supertypes and annotations of the Kotlin brought in) only from Java source roots,
// and src/main/java as a root would hand every Java file to kapt's javac, the packages that do not
// compile yet among them. So the roots are the Java files that the java-compile execution compiles
// (src/main/java less its <excludes>), one by one, in the property kapt.javaSourceRoots.
import java.nio.file.Files
import java.nio.file.Path

Path src = project.basedir.toPath().resolve('src/main/java')
def javac = project.build.plugins.find { it.artifactId == 'maven-compiler-plugin' }
def execution = javac.executions.find { it.id == 'java-compile' }
def excludes = execution.configuration?.getChild('excludes')?.children?.collect { it.value } ?: []
// the excludes are Ant patterns ("**" matches any number of folders, none included)
String antRegex(String p) {
    StringBuilder r = new StringBuilder()
    int i = 0
    while (i < p.length()) {
        if (p.startsWith('/**/', i)) {
            r << '/(.*/)?'; i += 4
        } else if (p.startsWith('/**', i) && i + 3 == p.length()) {
            r << '(/.*)?'; i += 3
        } else if (i == 0 && p.startsWith('**/')) {
            r << '(.*/)?'; i += 3
        } else if (p.charAt(i) == (char) '*') {
            r << '[^/]*'; i++
        } else {
            r << java.util.regex.Pattern.quote(p.substring(i, i + 1)); i++
        }
    }
    return r.toString()
}
List<java.util.regex.Pattern> skip = excludes.collect { java.util.regex.Pattern.compile(antRegex(it)) }

List<String> roots = []
Files.walk(src).filter { Files.isRegularFile(it) && it.toString().endsWith('.java') }.each { Path f ->
    if (!skip.any { it.matcher(src.relativize(f).toString()).matches() }) {
        roots << f.toString()
    }
}
project.properties.setProperty('kapt.javaSourceRoots', roots.sort().join(','))
log.info("kapt.javaSourceRoots: ${roots.size()} Java files")
