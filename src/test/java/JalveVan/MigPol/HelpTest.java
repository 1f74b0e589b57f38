/*
 * Clicks each Help item of the started program and waits until its window shows the matching page
 * under help/ of the view's code base with that page's title loaded. It then fires an activated
 * hyperlink in the last pane and expects overview.html to load in that same pane.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertFalse;

import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Test;

public class HelpTest {

	@After
	public void closeWindows() {
		Program.closeAll();
	}

	/**
	 * The title the HTML document declares; null until the page has loaded.
	 */
	private static String title(JTextPane pane) {
		Object title = pane.getDocument().getProperty(Document.TitleProperty);
		return title == null ? null : title.toString();
	}

	@Test
	public void helpItemsOpenTheirPagesAndLinksLoadInPlace() throws Exception {
		JFrame frame = Program.start();
		JMenu help = frame.getJMenuBar().getMenu(4);
		assertFalse("no applet context, no browser", help.getItem(7).isEnabled());
		// Page names follow the menu item positions; position 4 has no page and is skipped.
		String[] pages = {"overview", "intro", "controls", "colors", null, "about"};
		JTextPane pane = null;
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == null) continue;
			JMenuItem item = help.getItem(i);
			Program.onEdt(item::doClick);
			JFrame window = Program.frame(item.getText());
			JTextPane shown = pane = Program.find(window, JTextPane.class);
			URL page = new URL(Program.view(frame).getCodeBase(), "help/" + pages[i] + ".html");
			// Pages load asynchronously, so the test polls for up to ten seconds instead of
			// checking once.
			Program.await(() -> page.equals(shown.getPage()) && title(shown) != null);
		}

		JTextPane about = pane;
		// A link resolved against the About page's URL.
		URL overview = new URL(about.getPage(), "overview.html");
		Program.onEdt(() -> about.fireHyperlinkUpdate(
			new HyperlinkEvent(about, HyperlinkEvent.EventType.ACTIVATED, overview)));
		Program.await(() -> overview.equals(about.getPage()) && "MigPol Overview".equals(title(about)));
	}

}
