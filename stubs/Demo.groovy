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
project.apply plugin: 'drasatix.simple-log'
gradle.startParameter.taskNames = args.drop(1) as List
broadcast(BuildListener).buildStarted(gradle)
broadcast(BuildListener).settingsEvaluated([getRootProject: { [getName: { args[0] }] as ProjectDescriptor }] as Settings)
broadcast(BuildListener).projectsLoaded(gradle)
project.evaluate()
broadcast(BuildListener).projectsEvaluated(gradle)
gradle.taskGraph.addEntryTasks(gradle.startParameter.taskNames.collect { project.tasks.maybeCreate(it) })
gradle.taskGraph.populate()
gradle.taskGraph.allTasks.each { task ->
    broadcast(TaskExecutionListener).beforeExecute(task)
    broadcast(TaskActionListener).beforeActions(task)
    task.actions*.execute(task)
    broadcast(TaskActionListener).afterActions(task)
    broadcast(TaskExecutionListener).afterExecute(task, task.state)
}
broadcast(BuildListener).buildFinished(new BuildResult(gradle, null))
