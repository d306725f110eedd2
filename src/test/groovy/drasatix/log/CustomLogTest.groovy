package drasatix.log

import org.gradle.BuildListener
import org.gradle.BuildResult
import org.gradle.api.Project
import org.gradle.api.ProjectEvaluationListener
import org.gradle.api.execution.TaskActionListener
import org.gradle.api.execution.TaskExecutionListener
import org.gradle.api.initialization.ProjectDescriptor
import org.gradle.api.initialization.Settings
import org.gradle.internal.event.ListenerManager
import org.gradle.testfixtures.ProjectBuilder
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test

class CustomLogTest {

    // Gradle's logging keeps the standard error it finds first, so one buffer serves every test.
    private static final ByteArrayOutputStream err = new ByteArrayOutputStream()
    private static final PrintStream stderr = System.err
    private Project project

    @BeforeClass
    static void captureStandardError() {
        System.err = new PrintStream(err, true)
    }

    @AfterClass
    static void restoreStandardError() {
        System.err = stderr
    }

    @Before
    void setUp() {
        project = ProjectBuilder.builder().withName('root').build()
        err.reset()
    }

    private <T> T broadcast(Class<T> type) {
        project.gradle.services.get(ListenerManager).getBroadcaster(type)
    }

    private List<String> lines() {
        err.toString().readLines().findAll { it.contains('-->') }
    }

    @Test
    void buildEventsCarryTaskNamesRootProjectAndAction() {
        project.apply plugin: SimpleLogPlugin
        project.gradle.startParameter.taskNames = ['assemble']
        def build = broadcast(BuildListener)
        build.buildStarted(project.gradle)
        build.settingsEvaluated([getRootProject: { [getName: { 'root' }] as ProjectDescriptor }] as Settings)
        build.projectsLoaded(project.gradle)
        build.projectsEvaluated(project.gradle)
        build.buildFinished(new BuildResult('Configure', project.gradle, null))
        assert lines() == ['buildStarted-->' + project.gradle.hashCode() + '-->[assemble]', 'settingsEvaluated-->root',
                           'projectsLoaded-->root-->[assemble]', 'projectsEvaluated-->root-->[assemble]', 'buildFinished-->Configure']
    }

    @Test
    void evaluationNamesTheProjectAndWhetherItRan() {
        project.apply plugin: SimpleLogPlugin
        broadcast(ProjectEvaluationListener).afterEvaluate(project, project.state)
        project.evaluate()
        assert lines() == ['afterEvaluate-->root', 'afterEvaluate-->no executed',
                           'beforeEvaluate-->root', 'afterEvaluate-->root', 'afterEvaluate-->executed']
    }

    @Test
    void taskGraphAndRunNameTheTasksAndWhetherTheyDidWork() {
        project.apply plugin: SimpleLogPlugin
        def idle = project.tasks.create('idle'), busy = project.tasks.create('busy')
        busy.didWork = true
        project.gradle.taskGraph.addEntryTasks([idle, busy])
        project.gradle.taskGraph.populate()
        def execution = broadcast(TaskExecutionListener), actions = broadcast(TaskActionListener)
        [idle, busy].each {
            execution.beforeExecute(it)
            actions.beforeActions(it)
            actions.afterActions(it)
            execution.afterExecute(it, it.state)
        }
        assert lines() == ["graphPopulated-->[task ':busy', task ':idle']",
                           'beforeExecute-->idle', 'beforeActions-->idle', 'afterActions-->idle', 'afterExecute-->idle', 'afterExecute-->no did work',
                           'beforeExecute-->busy', 'beforeActions-->busy', 'afterActions-->busy', 'afterExecute-->busy', 'afterExecute-->did work']
    }

    @Test
    void appliedByIdItLogsTheBuildThroughTheProjectLogger() {
        project.apply plugin: 'drasatix.simple-log'
        broadcast(BuildListener).projectsLoaded(project.gradle)
        assert lines() == ['projectsLoaded-->root-->[]']
    }
}
