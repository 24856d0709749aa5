/*
 * Stand-in for the date-picker popup of the SWTCalendar demo, which the Debian package of
 * SWTCalendar does not ship: a small shell at the given point holding the real SWTCalendar
 * widget. open() returns when the popup is closed.
 */
package demo;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.vafada.swtcalendar.SWTCalendar;
import org.vafada.swtcalendar.SWTCalendarListener;

public class SWTCalendarDialog {

	private final Shell shell;
	private final SWTCalendar swtCalendar;

	public SWTCalendarDialog(Display display, Point location) {
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Calendar");
		shell.setLayout(new FillLayout());
		shell.setLocation(location);
		swtCalendar = new SWTCalendar(shell);
	}

	public void addDateChangedListener(SWTCalendarListener listener) {
		swtCalendar.addSWTCalendarListener(listener);
	}

	public void setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		swtCalendar.setCalendar(calendar);
	}

	public void open() {
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
