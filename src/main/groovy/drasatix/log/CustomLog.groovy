/*
 * Traces the Gradle build lifecycle by writing one error-level line per callback, each tagged with
 * the callback name and "-->". It covers build start and finish, settings and project loading,
 * each project's evaluation, the task graph, and each task's execution and actions. All output
 * goes through the single Logger passed in, and the class keeps no other state.
 */
package drasatix.log

import org.gradle.BuildAdapter
import org.gradle.BuildListener
import org.gradle.BuildResult
import org.gradle.api.Project
import org.gradle.api.ProjectEvaluationListener
import org.gradle.api.ProjectState
import org.gradle.api.Task
import org.gradle.api.execution.TaskActionListener
import org.gradle.api.execution.TaskExecutionGraph
import org.gradle.api.execution.TaskExecutionGraphListener
import org.gradle.api.execution.TaskExecutionListener
import org.gradle.api.initialization.Settings
import org.gradle.api.invocation.Gradle
import org.gradle.api.logging.Logger
import org.gradle.api.tasks.TaskState

class CustomLog extends BuildAdapter implements BuildListener, ProjectEvaluationListener,
        TaskExecutionListener, TaskExecutionGraphListener, TaskActionListener {

    /**
     * Every callback logs through this logger at error level, so the lines stay visible under
     * quieter log settings.
     */
    private Logger logger

    CustomLog(Logger logger) {
        this.logger = logger
    }

    @Override
    void buildFinished(BuildResult result) {
        super.buildFinished(result)
        logger.error("buildFinished-->" + result.getAction())
    }

    @Override
    void buildStarted(Gradle gradle) {
        super.buildStarted(gradle)
        // hashCode only tells Gradle instances apart within this run. taskNames are the tasks
        // requested at launch, for example [assemble].
        logger.error("buildStarted-->" + gradle.hashCode() + "-->" + gradle.startParameter.taskNames)
    }

    @Override
    void projectsEvaluated(Gradle gradle) {
        super.projectsEvaluated(gradle)
        logger.error("projectsEvaluated-->" + gradle.getRootProject().getName() + "-->" + gradle.startParameter.taskNames)
    }

    @Override
    void projectsLoaded(Gradle gradle) {
        super.projectsLoaded(gradle)
        logger.error("projectsLoaded-->" + gradle.getRootProject().getName() + "-->" + gradle.startParameter.taskNames)
    }

    @Override
    void settingsEvaluated(Settings settings) {
        super.settingsEvaluated(settings)
        logger.error("settingsEvaluated-->" + settings.getRootProject().getName())
    }

    void beforeEvaluate(Project project) {
        logger.error("beforeEvaluate-->" + project.getName())
    }

    void afterEvaluate(Project project, ProjectState projectState) {
        logger.error("afterEvaluate-->" + project.getName())
        // executed reports whether evaluation of this project has run.
        logger.error("afterEvaluate-->" + ((projectState.executed) ? "executed" : "no executed"))
    }

    void beforeExecute(Task task) {
        logger.error("beforeExecute-->" + task.getName())
    }

    void afterExecute(Task task, TaskState taskState) {
        logger.error("afterExecute-->" + task.getName())
        // didWork is false when the task did nothing, for example because it was up to date.
        logger.error("afterExecute-->" + ((taskState.didWork) ? "did work" : "no did work"))
    }

    void graphPopulated(TaskExecutionGraph taskExecutionGraph) {
        // Prints the whole task list through its string form, so every scheduled task appears on
        // one line.
        logger.error("graphPopulated-->" + taskExecutionGraph.getAllTasks())
    }

    void beforeActions(Task task) {
        logger.error("beforeActions-->" + task.getName())
    }

    void afterActions(Task task) {
        logger.error("afterActions-->" + task.getName())
    }
}
