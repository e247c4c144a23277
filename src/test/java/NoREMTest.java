/*
 * Exercises NoREM three ways: through main with swapped standard streams, through the Swing window
 * built by gui() or init(), and through quitaREMlinea line by line. File tests write .bas sources
 * into a fresh temporary folder and read the results back as lists of lines. Window tests click
 * buttons and compare the output text and the count labels. The scroll test needs real layout, so
 * it packs a frame and does its work on the event dispatch thread through edt.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of NoREM, then the REM rules they rest on. Runs under a display (xvfb-run -a).
 */
public class NoREMTest {

	/**
	 * Each test gets a new empty folder, which missingInputFileWritesNothing relies on when it
	 * expects zero entries.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files.write ends every given string with a line separator, so each argument becomes one
	 * source line.
	 */
	File bas(String name, String... lines) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	List<String> lines(String name) throws Exception {
		return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
	}

	/** Runs main with the given standard input and returns what it prints. */
	static String run(String in, String... args) {
		PrintStream out = System.out;
		InputStream inOld = System.in;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes every println reach buf before main returns.
		System.setOut(new PrintStream(buf, true));
		System.setIn(new ByteArrayInputStream(in.getBytes()));
		try {
			NoREM.main(args);
		} finally {
			// Restoring both streams in finally keeps later tests on the real console even when
			// main throws.
			System.setOut(out);
			System.setIn(inOld);
		}
		return buf.toString();
	}

	/**
	 * invokeAndWait blocks until r has run, so assertions that follow see its effects, and an
	 * exception thrown in r comes back wrapped.
	 */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * No frame is needed here, because doClick and setText work on unshown components.
	 */
	static NoREM window() {
		NoREM n = new NoREM();
		n.gui();
		return n;
	}

	@Test
	public void fileFilterDerivesOutputNameAndLogsCounts() throws Exception {
		bas("prog.bas", "10 REM titulo", "20 PRINT \"A: REM no\": REM si", "  30 GOTO 20  ");
		// The path is given without .bas, so main adds the extension and derives prog-noREM.bas
		// beside it.
		run("", new File(tmp.getRoot(), "prog").getPath());
		assertEquals(Arrays.asList("20 PRINT \"A: REM no\"", "30 GOTO 20"), lines("prog-noREM.bas"));
		String log = new String(Files.readAllBytes(new File(NoREM.LOG_FILE).toPath()));
		assertTrue(log, log.contains("N. lineas eliminadas: 1    N. carac. eliminados: 25   N. REM eliminados:    2"));
		// only the file name is cut at its dot, not a folder holding one
		assertTrue(new File(tmp.getRoot(), "dir.v1").mkdir());
		bas("dir.v1/prog.bas", "10 PRINT 1: REM x");
		run("", new File(tmp.getRoot(), "dir.v1/prog.bas").getPath());
		assertEquals(Arrays.asList("10 PRINT 1"), lines("dir.v1/prog-noREM.bas"));
	}

	@Test
	public void fileFilterWritesNamedOutput() throws Exception {
		File in = bas("in.bas", "10 PRINT X: rem c", "20 REM");
		// Two arguments name the output file directly instead of deriving it.
		run("", in.getPath(), new File(tmp.getRoot(), "out.bas").getPath());
		assertEquals(Arrays.asList("10 PRINT X"), lines("out.bas"));
	}

	@Test
	public void missingInputFileWritesNothing() {
		String noFile = new File(tmp.getRoot(), "nofile").getPath();
		assertTrue(run("", noFile).contains("No encuentro el fichero de entrada '" + noFile + ".bas'"));
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void demoAnswersEachLineUntilEndOfInput() {
		String out = run("10 PRINT X: REM c\n20 PRINT Y\n", "-demo");
		assertTrue(out, out.contains("Nueva Linea:'10 PRINT X'\n"));
		assertTrue(out, out.contains(">>>>No hay sentencia REM"));
	}

	@Test
	public void usageWithoutArguments() {
		assertTrue(run("").contains("Formato: NoREM [ -gui | -demo | <input[.bas]> [<output>] ]"));
	}

	@Test
	public void buttonFillsOutputAndCounts() {
		NoREM n = window();
		n.inputText.setText("10 PRINT X: REM c\n20 REM\n30 END");
		n.noRemButton.doClick();
		assertEquals("10 PRINT X\n\n30 END\n", n.outputText.getText());
		assertEquals("3 lines", n.lines1Label.getText());
		// Character counts leave out newlines: 17+6+6 gives 29 in, 10+0+6 gives 16 out, and 13
		// removed; the emptied line stays, so 0 lines are removed.
		assertEquals("29 chars", n.chars1Label.getText());
		assertEquals("3 lines", n.lines2Label.getText());
		assertEquals("16 chars", n.chars2Label.getText());
		assertEquals("2 REM sentences", n.remOffLabel.getText());
		assertEquals("0 lines", n.linesOffLabel.getText());
		assertEquals("13 chars", n.charsOffLabel.getText());
		assertEquals("=>", n.noRemButton.getText());
		assertTrue(n.noRemButton.isEnabled() && n.inputText.isEditable());
	}

	@Test
	public void hidingEmptyLinesDropsThemAndClearsSync() {
		NoREM n = window();
		n.inputText.setText("10 PRINT X\n20 REM\n30 END");
		// Dropping "20 REM" leaves the two panes with different row counts, so sync is turned off
		// and disabled.
		n.emptyLinesButton.doClick();
		assertEquals("10 PRINT X\n30 END\n", n.outputText.getText());
		assertEquals("1 lines", n.linesOffLabel.getText());
		assertFalse(n.syncButton.isSelected() || n.syncButton.isEnabled());
	}

	@Test
	public void syncedOutputFollowsInputScroll() throws Exception {
		NoREM n = window();
		JFrame f = new JFrame();
		edt(() -> {
			f.add(n.p);
			f.pack();
			f.setVisible(true);
			StringBuilder s = new StringBuilder();
			// Sixty lines, half of them pure REM, give the input pane enough rows to scroll.
			for (int i = 1; i <= 60; i++)
				s.append(i * 10).append(i % 2 == 0 ? " REM only\n" : " PRINT " + i + ": REM c\n");
			n.inputText.setText(s.toString());
			n.inputText.setCaretPosition(0);
		});
		try {
			// Right after "=>" both panes show the same rows, though each append moved the caret.
			edt(() -> n.noRemButton.doClick());
			// An empty task runs after anything that the click queued on the event thread, so the
			// scroll values are final.
			edt(() -> {});
			assertEquals(0, n.scrp2.getVerticalScrollBar().getValue());
			assertFalse(n.scrp2.getVerticalScrollBar().isEnabled());
			// Scrolling the input pane must move the synced output pane to the same value.
			edt(() -> n.scrp1.getVerticalScrollBar().setValue(100));
			assertEquals(100, n.scrp2.getVerticalScrollBar().getValue());
		} finally {
			edt(() -> f.dispose());
		}
	}

	@Test
	public void selectAllTogglesSelection() {
		NoREM n = window();
		n.inputText.setText("10 PRINT X");
		n.select1Button.doClick();
		assertEquals("10 PRINT X", n.inputText.getSelectedText());
		// A second click clears the selection instead of reselecting.
		n.select1Button.doClick();
		assertNull(n.inputText.getSelectedText());
		n.noRemButton.doClick();
		n.select2Button.doClick();
		// The output ends in a newline, because every kept line is written with one.
		assertEquals("10 PRINT X\n", n.outputText.getSelectedText());
		n.select2Button.doClick();
		assertNull(n.outputText.getSelectedText());
	}

	@Test
	public void appletInitLaysOutPanelAndCopyright() {
		NoREM a = new NoREM();
		a.init();
		assertEquals(2, a.getContentPane().getComponentCount());
		assertSame(a.p, a.getContentPane().getComponent(0));
		JPanel c = (JPanel) a.getContentPane().getComponent(1);
		assertEquals("(C) Sample Author", ((JLabel) c.getComponent(0)).getText());
		a.inputText.setText("10 PRINT X: REM c");
		a.noRemButton.doClick();
		assertEquals("10 PRINT X\n", a.outputText.getText());
	}

	@Test
	public void remRules() {
		NoREM n = new NoREM();
		// A line that holds only REM, or only a number or a colon, yields an empty string.
		assertEquals("", n.quitaREMlinea("10 REM titulo"));
		assertEquals("10 PRINT X", n.quitaREMlinea("10 PRINT X:REM c"));
		assertEquals("10 PRINT X", n.quitaREMlinea("10 PRINT X: rem c"));
		// REM inside quotes is text, so only the REM after the closing quote is cut.
		assertEquals("10 PRINT \"X: REM Y\"", n.quitaREMlinea("10 PRINT \"X: REM Y\": REM Z"));
		assertEquals("10 PRINT \"X: REM Y\"", n.quitaREMlinea("10 PRINT \"X: REM Y\""));
		// REMARK is not cut, so REM must stand as its own word.
		assertEquals("10 REMARK", n.quitaREMlinea("10 REMARK"));
		assertEquals("", n.quitaREMlinea("10"));
		assertEquals("", n.quitaREMlinea("20 :"));
	}
}
