/*
 * Attaches a CustomLog, writing through this project's logger, to the whole Gradle build.
 */
package drasatix.log

import org.gradle.api.Plugin
import org.gradle.api.Project

class SimpleLogPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        project.getGradle().useLogger(new CustomLog(project.getLogger()))
    }
}
