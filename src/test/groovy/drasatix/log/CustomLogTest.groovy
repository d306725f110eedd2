/*
 * Tests a logging plug-in by capturing standard error and keeping only lines that contain '-->'.
 * Each test builds a fresh root project and clears the shared buffer. It then either runs the Demo
 * script or applies the plug-in and fires single events through the project's own listener
 * broadcasters. The captured lines are compared in order.
 */
package drasatix.log

import org.gradle.api.Project
import org.gradle.api.ProjectEvaluationListener
import org.gradle.api.execution.TaskExecutionListener
import org.gradle.internal.event.ListenerManager
import org.gradle.testfixtures.ProjectBuilder
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test

class CustomLogTest {

    // Gradle's logging keeps the standard error it finds first, so one buffer serves every test.
    private static final ByteArrayOutputStream err = new ByteArrayOutputStream()
    /**
     * Holds the real stream so restoreStandardError can put it back after all tests.
     */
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
        // Cleared after each build, so a test sees only the lines its own events produce.
        err.reset()
    }

    private <T> T broadcast(Class<T> type) {
        // A broadcaster calls every listener registered for the type, the plug-in's included, so
        // one event fires without a build.
        project.gradle.services.get(ListenerManager).getBroadcaster(type)
    }

    private List<String> lines() {
        // Other output is dropped; only lines containing '-->' count.
        err.toString().readLines().findAll { it.contains('-->') }
    }

    @Test
    void demoAppliesThePluginByIdAndLogsEveryEventOfTheBuild() {
        new GroovyShell().run(new File('stubs/Demo.groovy'), ['root', 'assemble'])
        // The first line holds a varying number, so it is matched by pattern and the rest exactly.
        assert lines()[0] ==~ /buildStarted-->\d+-->\[assemble\]/
        assert lines().drop(1) == ['settingsEvaluated-->root', 'projectsLoaded-->root-->[assemble]', 'beforeEvaluate-->root',
                                   'afterEvaluate-->root', 'afterEvaluate-->executed', 'projectsEvaluated-->root-->[assemble]',
                                   "graphPopulated-->[task ':assemble']", 'beforeExecute-->assemble', 'beforeActions-->assemble',
                                   'afterActions-->assemble', 'afterExecute-->assemble', 'afterExecute-->no did work', 'buildFinished-->Build']
    }

    @Test
    void evaluationNamesTheProjectAndWhetherItRan() {
        project.apply plugin: SimpleLogPlugin
        // Fired before evaluate(), so the project state is not yet executed and the second line
        // reads 'no executed'.
        broadcast(ProjectEvaluationListener).afterEvaluate(project, project.state)
        project.evaluate()
        assert lines() == ['afterEvaluate-->root', 'afterEvaluate-->no executed',
                           'beforeEvaluate-->root', 'afterEvaluate-->root', 'afterEvaluate-->executed']
    }

    @Test
    void afterExecuteSaysWhenTheTaskDidWork() {
        project.apply plugin: SimpleLogPlugin
        def busy = project.tasks.create('busy')
        // Setting didWork makes the second line 'did work' instead of the demo's 'no did work'.
        busy.didWork = true
        broadcast(TaskExecutionListener).afterExecute(busy, busy.state)
        assert lines() == ['afterExecute-->busy', 'afterExecute-->did work']
    }
}
