/*
 * Stands in for Gradle, which is not run here: makes the root project with ProjectBuilder, applies
 * the plug-in by its id and fires a build's events, in a build's order, through the build's own
 * listener broadcasters. Arguments: the root project's name, then task names.
 */
import org.gradle.BuildListener
import org.gradle.BuildResult
import org.gradle.api.execution.TaskActionListener
import org.gradle.api.execution.TaskExecutionListener
import org.gradle.api.initialization.ProjectDescriptor
import org.gradle.api.initialization.Settings
import org.gradle.internal.event.ListenerManager
import org.gradle.testfixtures.ProjectBuilder

def project = ProjectBuilder.builder().withName(args[0]).build()
def gradle = project.gradle
def broadcast = { Class type -> gradle.services.get(ListenerManager).getBroadcaster(type) }
def build = broadcast(BuildListener), execution = broadcast(TaskExecutionListener), actions = broadcast(TaskActionListener)
project.apply plugin: 'drasatix.simple-log'
gradle.startParameter.taskNames = args.drop(1) as List
build.buildStarted(gradle)
build.settingsEvaluated([getRootProject: { [getName: { args[0] }] as ProjectDescriptor }] as Settings)
build.projectsLoaded(gradle)
project.evaluate()
build.projectsEvaluated(gradle)
gradle.taskGraph.addEntryTasks(gradle.startParameter.taskNames.collect { project.tasks.maybeCreate(it) })
gradle.taskGraph.populate()
gradle.taskGraph.allTasks.each { task ->
    execution.beforeExecute(task)
    actions.beforeActions(task)
    task.actions*.execute(task)
    actions.afterActions(task)
    execution.afterExecute(task, task.state)
}
build.buildFinished(new BuildResult(gradle, null))
