/*
 * Drives the licence gate's startup action and the setup wizard on the default SWT display,
 * without a real workbench. The window is a dynamic proxy whose only answer is the parent shell. A
 * running workbench is faked by writing Workbench's static instance field, and that field is reset
 * after every test. awaitDialog pumps the event loop while a timer looks for a visible dialog of a
 * given class. It records that dialog's label texts in shownText and closes it, which lets tests
 * check dialogs that would otherwise block.
 */
package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The licence gate and the registration wizard, against the licence server's stand-in (which
 * refuses everything). Needs an X display (xvfb-run).
 */
public class RegistrationTest {

	private Display display;
	private Shell parent;
	/**
	 * Only getShell returns something, the parent shell; every other method of the proxy returns
	 * null.
	 */
	private IWorkbenchWindow window;
	/** The label texts of the dialog awaitDialog closed last. */
	private String shownText;

	@Before
	public void setUp() throws Exception {
		display = Display.getDefault();
		parent = new Shell(display);
		window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IWorkbenchWindow.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getShell") ? parent : null;
					}
				});
	}

	@After
	public void tearDown() throws Exception {
		// Puts null back into Workbench's static instance, so a test that does not fake the
		// workbench sees none running.
		setWorkbenchRunning(false);
		parent.dispose();
	}

	/**
	 * SetupAction runs its action in a WorkbenchJob, which runs only while a workbench runs. No
	 * workbench can start on the plain classpath, so the test puts an empty workbench object that
	 * reports itself running on this display in the place PlatformUI asks.
	 */
	private void setWorkbenchRunning(boolean running) throws Exception {
		Object wb = null;
		if (running) {
			// Unsafe.allocateInstance makes a Workbench without running its constructor, so only
			// the two fields written below hold values.
			Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Object unsafe = f.get(null);
			wb = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Workbench.class);
			setField(wb, "runEventLoop", Boolean.TRUE);
			setField(wb, "display", display);
		}
		// A null target writes the static field, which replaces the instance PlatformUI sees.
		setField(null, "instance", wb);
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		// getDeclaredField finds only fields that Workbench itself declares, not inherited ones.
		Field f = Workbench.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Runs the event loop until the first shell of the given dialog class opens; closes it. */
	private <T> T awaitDialog(final Class<T> type, Runnable action) {
		// A one-element array lets the anonymous timer task hand its result back to this method.
		final Object[] found = new Object[1];
		// One 15-second deadline bounds both the timer's retries and the event loop below.
		final long end = System.currentTimeMillis() + 15000;
		// Checking from a timer rather than after the action means a dialog with its own blocking
		// loop is still found, because the timer fires inside that loop; closing it lets the
		// action return.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (type.isInstance(s.getData()) && s.isVisible()) {
						found[0] = s.getData();
						// The label texts are read before closing, while the widgets still exist.
						shownText = texts(s);
						((org.eclipse.jface.window.Window) found[0]).close();
						return;
					}
				// The task reschedules itself every 50 ms until the deadline, then stops.
				if (System.currentTimeMillis() < end)
					display.timerExec(50, this);
			}
		});
		if (action != null)
			action.run();
		// Sleeps when no event is waiting, so the loop does not spin while it waits for the timer.
		while (found[0] == null && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.sleep();
		// Returns null if no matching dialog appeared within 15 seconds; the tests assert against
		// that.
		return type.cast(found[0]);
	}

	/**
	 * Walks the widget tree depth first and collects each SWT Label's text, one line per label.
	 */
	private static String texts(Control c) {
		StringBuffer buf = new StringBuffer();
		if (c instanceof Label)
			buf.append(((Label) c).getText()).append('\n');
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				buf.append(texts(child));
		return buf.toString();
	}

	@Test
	public void startupActionOpensRegistrationWizardWhenVerifyRefuses() throws Exception {
		// The startup action's job runs only while a workbench runs, so the fake one is set first.
		setWorkbenchRunning(true);
		final SetupAction startup = new SetupAction(new ShowInfoAction(window));
		assertEquals(Strings.STARTUP_ACTION_ID, startup.getId());

		SizedWizardDialog2 dialog = awaitDialog(SizedWizardDialog2.class, new Runnable() {
			public void run() {
				startup.run();
			}
		});
		assertNotNull("the startup action opened no wizard", dialog);
		assertTrue(dialog.getCurrentPage() instanceof ModeWizardPage);
		// The setup wizard has four pages, and the dialog opens on the mode page.
		assertEquals(4, ((SetupWizard) dialog.getCurrentPage().getWizard()).getPageCount());
	}

	@Test
	public void registeringReportsTheServersRefusalAndVerifyStillRefuses() throws Exception {
		LicenseManager licence = LicenseManager.getInstance();
		SetupWizard wizard = new SetupWizard(licence);
		wizard.initWindow();
		final SizedWizardDialog2 dialog = new SizedWizardDialog2(parent, wizard);
		// Opening without blocking lets the test step through the pages itself with nextPressed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			dialog.nextPressed();
			OptionsWizardPage agreement = (OptionsWizardPage) dialog.getCurrentPage();
			// the agreement text comes only from the server, which sent none
			assertTrue(agreement.sqlText.getText().contains("refused"));
			// Choosing the first option lets the next press leave the agreement page.
			agreement.firstOptionButton.setSelection(true);
			dialog.nextPressed();

			RelationshipNamePage user = (RelationshipNamePage) dialog.getCurrentPage();
			user.nameText.setText("Test User");
			user.aliasText.setText("test@localhost");
			// The third page change sends the register request; the refusal shows as a message
			// dialog, which awaitDialog closes.
			MessageDialog error = awaitDialog(MessageDialog.class, new Runnable() {
				public void run() {
					dialog.nextPressed();
				}
			});
			assertNotNull("no error was shown", error);
			assertTrue(shownText, shownText.contains("refused the register request"));
			// After the refusal the wizard stays on the user page, and no user name is stored.
			assertTrue(dialog.getCurrentPage() == user);
			assertEquals("", licence.getUserName());
		} finally {
			// Closed in finally, so a failed assertion does not leave the dialog open for the next
			// test.
			dialog.close();
		}
		try {
			LicenseManager.getInstance().verify();
			fail("verify passed without a licence from the server");
		} catch (Exception e) {
			// verify must fail with a message that mentions the refusal.
			assertTrue(e.getMessage().contains("refused"));
		}
	}
}
