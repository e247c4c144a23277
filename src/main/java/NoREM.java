/*
 * Strips REM comments from BASIC source lines, either in a Swing applet or window or from the
 * command line. main chooses the GUI, an interactive demo on standard input, or a file run. The
 * file run and the GUI button both send each trimmed line through quitaREMlinea and tally input,
 * output and removed lines and characters in shared static counters. quitaREMlinea cuts a line at
 * the first REM that follows a line number or a colon and sits outside double quotes, and returns
 * empty when nothing but filler is left. In the GUI, keeping blank lines lets the output pane
 * scroll in step with the input pane.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class NoREM extends JApplet{

	static final String LOG_FILE="NoREM.log";

	/**
	 * One static logger is shared by every file run, and quitaREMfichero adds a new handler to it
	 * on each call.
	 */
	static Logger logger=Logger.getLogger("my.log");

	/**
	 * Totals of the last run are shared by the file and GUI paths. charsOff ends as chars1 minus
	 * chars2, and remOff is incremented inside quitaREMlinea, so each run must zero all of them
	 * before processing.
	 */
	static int lines1, chars1, lines2, chars2, linesOff, charsOff, remOff;
	static String percent;

	JPanel p=new JPanel();

	JTextArea inputText = new JTextArea(30, 35);
	JScrollPane scrp1=new JScrollPane(inputText);
	JLabel lines1Label=new JLabel(" ");
	JLabel chars1Label=new JLabel(" ");
	JButton select1Button=new JButton("Select all");

	/**
	 * The icon is read from the classpath next to this class whenever NoREM is constructed,
	 * including in file and demo modes.
	 */
	JButton noRemButton=new JButton("=>",
			new ImageIcon(getClass().getResource("NoREM-icon.gif")));
	JCheckBox emptyLinesButton=new JCheckBox("Show empty lines");
	/**
	 * Sync starts checked, and the empty-lines toggle keeps it enabled only while blank lines are
	 * shown, because only then does output line N match input line N.
	 */
	JCheckBox syncButton=new JCheckBox("Syncr. scroll");
	JLabel statLabel=new JLabel(" ");
	JLabel linesOffLabel=new JLabel(" ");
	JLabel charsOffLabel=new JLabel(" ");
	JLabel remOffLabel=new JLabel(" ");

	JTextArea outputText = new JTextArea(30, 35);
	JScrollPane scrp2=new JScrollPane(outputText);
	JLabel lines2Label=new JLabel(" ");
	JLabel chars2Label=new JLabel(" ");
	JButton select2Button=new JButton("Select all");



	// Declaracion de funciones

	static void log(JTextArea valor, String texto) {
		valor.append(texto + "\n");
	}

	static void clearLog(JTextArea valor) {
		valor.setText("");
	}

	/**
	 * Applet entry point; it builds the same panel layout that main places in a JFrame for -gui.
	 */
	public void init() {
		setPreferredSize(new Dimension(850, 730));
		setLayout(new FlowLayout());
		gui();

		add(p);
		add(copyright());
	}

	public static JPanel copyright() {
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(200, 75));
		JLabel myLabel = new JLabel("(C) Sample Author");
		p.add(myLabel);
		myLabel = new JLabel("author@mail.example");
		myLabel.setFont(new Font("Sarif", Font.ITALIC, 10));
		p.add(myLabel);
		myLabel = new JLabel("August 2007");
		p.add(myLabel);
		return p;
	}

	/**
	 * One argument picks the GUI, the demo or an input file whose output name is derived; two
	 * arguments give input and output; anything else prints the usage line.
	 */
	public static void main(String[] args) {
		NoREM selfClass = new NoREM();

		switch (args.length) {
		case 1:
			if (args[0].equals("-gui")) {
				JFrame f = new JFrame("NoREM");
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				f.setBounds(200, 100, 850, 730);
				f.setResizable(false);
				f.setLayout(new FlowLayout());
				selfClass.gui();
				f.add(selfClass.p);
				f.add(copyright());
				f.setVisible(true);
			} else if (args[0].equals("-demo"))
				selfClass.demo();
			else
				selfClass.quitaREMfichero(args[0],"");
			break;
		case 2:
			selfClass.quitaREMfichero(args[0], args[1]);
			break;
		default:
			System.out.println("\nFormato: NoREM [ -gui | -demo | <input[.bas]> [<output>] ]\n");
			break;
		}
	}

	void gui() {
		inputText.setFont(new Font("Sarif", Font.PLAIN, 10));
		outputText.setFont(new Font("Sarif", Font.PLAIN, 10));
		outputText.setEditable(false);

		JPanel p0 = new JPanel();
		p0.setLayout(new BoxLayout(p0, BoxLayout.Y_AXIS));
		p0.setPreferredSize(new Dimension(350, 600));
		JPanel p2 = new JPanel();
		p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
		p2.setPreferredSize(new Dimension(350, 600));
		JPanel p1 = new JPanel();
		p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
		p1.setPreferredSize(new Dimension(130, 200));

		scrp1.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory
						.createTitledBorder("Input Text"),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)),
				scrp1.getBorder()));
		p0.add(scrp1);

		lines1Label.setAlignmentX(0.5f);
		chars1Label.setAlignmentX(0.5f);
		p0.add(lines1Label);
		p0.add(chars1Label);

		inputText.setSelectionColor(new Color(95, 158, 160));
		// Selects all text when nothing is selected and otherwise collapses the selection; focus
		// is requested first so that the selection shows in the area.
		select1Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				inputText.requestFocusInWindow();

				if (inputText.getSelectedText() == null)
					inputText.selectAll();
				else
					inputText.select(0, 0);
			}
		});
		select1Button.setAlignmentX(0.5f);
		p0.add(select1Button);

		p.add(p0);

		noRemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeREM();
			}
		});

		noRemButton.setAlignmentX(0.5f);
		statLabel.setAlignmentX(0.5f);
		remOffLabel.setAlignmentX(0.5f);
		linesOffLabel.setAlignmentX(0.5f);
		charsOffLabel.setAlignmentX(0.5f);
		p1.add(noRemButton);

		emptyLinesButton.setSelected(true);
		emptyLinesButton.setAlignmentX(0.5f);
		// Each toggle unchecks sync and enables it only while empty lines are shown, then reruns
		// the conversion so that the output reflects the new setting.
		emptyLinesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				syncButton.setEnabled(emptyLinesButton.isSelected());
				syncButton.setSelected(false);
				removeREM();
			}
		});
		p1.add(emptyLinesButton);

		syncButton.setSelected(true);
		syncButton.setEnabled(true);
		syncButton.setAlignmentX(0.5f);

		// Every scroll of the input pane pushes its value onto the output pane while sync is
		// checked.
		scrp1.getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						syncVerticalScrollBar();
					}
				});
		scrp1.getHorizontalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						syncHorizontalScrollBar();
					}
				});
		syncButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				enableScrollBars();
			}
		});
		p1.add(syncButton);

		p1.add(statLabel);
		p1.add(remOffLabel);
		p1.add(linesOffLabel);
		p1.add(charsOffLabel);
		p.add(p1);

		scrp2.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory
						.createTitledBorder("Output Text"),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)), scrp2
						.getBorder()));
		p2.add(scrp2);

		lines2Label.setAlignmentX(0.5f);
		chars2Label.setAlignmentX(0.5f);
		p2.add(lines2Label);
		p2.add(chars2Label);

		outputText.setSelectionColor(new Color(233, 150, 122));
		select2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				outputText.requestFocusInWindow();

				if (outputText.getSelectedText() == null)
					outputText.selectAll();
				else {
					outputText.select(0, 0);
				}
			}
		});
		select2Button.setAlignmentX(0.5f);
		p2.add(select2Button);

		p.add(p2);
	}

	/**
	 * With sync on, the output bars are disabled so that only the input pane drives them, and
	 * their current values are copied over at once.
	 */
	void enableScrollBars() {
		JScrollBar vs = scrp2.getVerticalScrollBar();
		JScrollBar hs = scrp2.getHorizontalScrollBar();
		vs.setEnabled(!syncButton.isSelected());
		hs.setEnabled(!syncButton.isSelected());
		syncVerticalScrollBar();
		syncHorizontalScrollBar();
	}

	void syncHorizontalScrollBar() {
		if (syncButton.isSelected()) {
			JScrollBar hs = scrp1.getHorizontalScrollBar();
			scrp2.getHorizontalScrollBar().setValue(hs.getValue());
		}
	}

	/**
	 * Copies the raw scrollbar value, which lines up text only when both panes hold the same lines
	 * in the same font, as gui sets them up.
	 */
	void syncVerticalScrollBar() {
		if (syncButton.isSelected()) {
			JScrollBar vs = scrp1.getVerticalScrollBar();
			scrp2.getVerticalScrollBar().setValue(vs.getValue());
		}
	}

	/**
	 * Without an output name, it writes next to the input, using the file name up to its first dot
	 * plus -noREM.bas, so games/prog.bas gives games/prog-noREM.bas.
	 */
	void quitaREMfichero(String f, String fOut) {
		Handler fileHandler=null;
 
	    try{
	      // Creamos el manejador de fichero para guardar en disco lo generado por el Logger
	      fileHandler=new FileHandler(LOG_FILE);
	    }catch(IOException e){
	      // Si no ha podido crearse el fichero usamos un ConsoleHandler
	      System.out.println("Could not create file. Using the console handler");
	      fileHandler=new ConsoleHandler();
	    }
	    logger.addHandler(fileHandler);
		fileHandler.setFormatter(new SimpleFormatter()); 
		
		logger.info("*********** NUEVA EJECUCION *************");
		// The check looks at the whole path, so a dot in a directory name, as in ../prog, also
		// stops .bas from being appended.
		if (f.indexOf(".") == -1) 
			f = f + ".bas";
		try {
			File fichFuente=new File(f);
			if (fichFuente.exists()) {
				if (fOut.equals("")) 
					fOut=new File(fichFuente.getParentFile(), new StringTokenizer(fichFuente.getName()).nextToken(".")+"-noREM.bas").getPath();
				BufferedReader din = new BufferedReader(new FileReader(f));
				PrintWriter fout = new PrintWriter(new FileWriter(fOut));
				String s = din.readLine();
				
				lines1 = 0; chars1 = 0; lines2 = 0; chars2 = 0; linesOff = 0;charsOff = 0; remOff = 0;
				String lineaRecortada, linea;
				while (s != null) {
					lines1++;
					if (s.endsWith("\n")) s=s.substring(0,s.length()-1);
					chars1 += s.length(); charsOff += s.length();
					// Lines are trimmed before REM removal, so indentation never reaches the
					// output and charsOff also counts the trimmed blanks: "  10 REM x" adds 10 to
					// chars1 and to charsOff.
					lineaRecortada=s.trim(); linea=quitaREMlinea(lineaRecortada);
					// Unlike the GUI, lines that end up empty are always dropped and logged,
					// including lines that were blank in the input.
					if (!linea.equals("")) {
						fout.println(linea); lines2++; chars2 += linea.length(); charsOff -= linea.length();
					} else {
						linesOff++; logger.warning("Eliminada linea: '"+lineaRecortada+"'");
					}
					s = din.readLine();
				}
				din.close();
				fout.close();
				logger.info("ENTRADA:   N. lineas:            " + lines1 + "      N. caracteres:        " + chars1);
				logger.info("SALIDA:    N. lineas:            " + lines2 + "      N. caracteres:        " + chars2);
				logger.info("RESUMEN:   N. lineas eliminadas: " + linesOff + "    N. carac. eliminados: " + charsOff + "   N. REM eliminados:    " + remOff);
				
			}else{
				System.out.println("    No encuentro el fichero de entrada '"+f+"'");
			}
		} catch (Exception e) {
			// Any I/O or other failure ends the run with a severe log entry; the closing marker
			// below is still logged.
			logger.severe("ERROR: "+e.getMessage());
		}
		logger.info("*********** FIN EJECUCION *************");
	}

	
	/**
	 * Returns the line cut before its first REM statement outside quotes, or the whole line when
	 * there is none, and returns an empty string when what remains is only a line number, colons
	 * or blanks.
	 */
	String quitaREMlinea(String s){
		boolean flagSalida=false;
		String cadenaParteFinal,resto=s;
		
		do {
			Scanner myScanner=new Scanner(resto);
			//--> CAPTA REM - Caracteres relleno antes - Caracteres después - Fin de línea
			String token = myScanner.findInLine("(?i)(?m)(\\d+\\s+|:\\s*)rem($|:|\\s)+.*");
			if (token!=null) {
				// The match runs from the number or colon to the end of resto, and resto is always
				// a suffix of s, so subtracting its length from s leaves exactly the text before
				// it.
				cadenaParteFinal=s.substring(0,s.length()-token.length()); //Parte de la línea anterior al REM
				
				// conta starts at -1, so the final failed search brings it to the number of double
				// quotes in the prefix.
				int conta=-1, pos=-1;
				do {
					conta++; pos=cadenaParteFinal.indexOf("\"",pos+1);
				}while (pos!=-1);
				// For 10 PRINT "A: REM B": REM C, the first match leaves the prefix 10 PRINT "A
				// with one quote, so the search goes on. The second match leaves 10 PRINT "A: REM
				// B" with two quotes, and that prefix is kept.
				if (conta%2!=0){ // Si está dentro de comillas lo seguimos buscando
					// The search resumes after the first rem in the match, so the next candidate
					// must lie further right.
					String[] quitaRem=token.split("(?i)rem",2); // Quitamos la primera ocurrencia de REM
					resto=quitaRem[1];
				}else {
					flagSalida=true; remOff++;
				}
			} else {
				cadenaParteFinal=s;
				flagSalida=true;
			}
		}while (flagSalida==false);
		Scanner myScanner=new Scanner(cadenaParteFinal);
		// The pattern can match empty text, so it always matches at the start. The line is dropped
		// when the filler covers all of it: "20 :" gives "", while "20 PRINT X" is kept because
		// its filler is only "20 ".
		String relleno=myScanner.findInLine("(?i) *[0-9]*[: \\t]*(rem)?");
		if (relleno != null && !relleno.equals(cadenaParteFinal)) return cadenaParteFinal;
		else return "";
	}

	/**
	 * Reads lines from standard input until end of input and prints each line with its REM
	 * removed; an unchanged result is reported as having no REM.
	 */
	void demo() {
		boolean flagSalida=false;
		String cad;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String s;
		while (!flagSalida) {
			System.out.print("\nLinea BASIC: ");
			try {
				s=br.readLine();
				if (s==null) flagSalida=true;
				else{
					cad=quitaREMlinea(s);
					if(s.equals(cad)) System.out.println(">>>>No hay sentencia REM");
					else System.out.println("Nueva Linea:'"+cad+"'");
				}
			} catch (Exception e) {
				logger.warning(e.getMessage());
				// Any read failure logs a warning and ends the JVM with status 0.
				System.exit(0);
			}
		}
	}

	boolean existe(String f) {
		File fichero = new File(f);
		return fichero.exists();
	}

	String hoy() {
		// Formats today's date in LONG style for the locale built here, in the time zone with ID
		// ECT.
		Locale spanish = new Locale("en", "ES");
		Calendar ahora = Calendar.getInstance();
		DateFormat formatohora = DateFormat.getDateInstance(
				DateFormat.LONG, spanish);
		formatohora.setTimeZone(TimeZone.getTimeZone("ECT"));
		return formatohora.format(ahora.getTime());
	}	 
	 
	 String hora() {
		 Locale spanish = new Locale("en", "ES");
		 Calendar ahora = Calendar.getInstance();
		 DateFormat formatohora = DateFormat.getDateInstance(DateFormat.LONG,spanish);
		 formatohora.setTimeZone(TimeZone.getTimeZone("ECT"));
		 // Fields come from the default-zone calendar and are not zero padded, so 9:05:03 prints
		 // as 9:5:3.
		 int hora_actual = ahora.get(Calendar.HOUR_OF_DAY);
		 int minuto_actual = ahora.get(Calendar.MINUTE);
		 int segundo_actual = ahora.get(Calendar.SECOND);

		 return String.valueOf(hora_actual)+":"+String.valueOf(minuto_actual)+":"+String.valueOf(segundo_actual);
	}

	/**
	 * Runs on the Swing event thread. It rebuilds the output pane line by line from the input pane
	 * through quitaREMlinea, then refreshes every count label and restores the button and editing.
	 */
	void removeREM() {
		noRemButton.setEnabled(false); // Disable the button
		String oldText = noRemButton.getText(); // and remember the old text
		noRemButton.setText("Wait");
		statLabel.setText("Removed:");
		inputText.setEditable(false); // Disable the inputText
		outputText.setText("");
		String linea;

		// Count lines and chars from input
		chars1 = 0;
		lines1 = 0;

		// Before starting
		lines2 = 0; chars2 = 0; linesOff = 0; charsOff = 0; remOff = 0;

		// Count the number of lines for the input text
		int contaLineas1 = inputText.getLineCount();
		// traverse all lines and chars
		for (int uniLinea = 0; uniLinea < contaLineas1; uniLinea++) {
			try {
				int beginLine = inputText.getLineStartOffset(uniLinea);
				int endLine = inputText.getLineEndOffset(uniLinea);
				linea = inputText.getText(beginLine, endLine - beginLine);
				lines1++;
				if (linea.endsWith("\n")) linea=linea.substring(0,linea.length()-1);
				chars1 += linea.length(); charsOff += linea.length();

				// remove REM instructions
				linea = linea.trim();
				String s=quitaREMlinea(linea);
				if (!s.equals("")) {
					outputText.append(s + "\n"); lines2++;
					chars2 += s.length(); charsOff -= s.length();
				} else {
					// Keeping a blank output line for each emptied input line preserves the
					// line-for-line alignment that scroll sync relies on; only when blank lines
					// are hidden does the line count as removed.
					if  (emptyLinesButton.isSelected()) {
						outputText.append("\n"); lines2++;
					} else  linesOff++;
				}
			} catch (Exception e) { }
		} // traverse all lines

		// Labels are filled only after the loop, from the counters reset at the start of this run.
		lines1Label.setText(String.valueOf(lines1) + " lines");
		chars1Label.setText(String.valueOf(chars1) + " chars");
		linesOffLabel.setText(String.valueOf(linesOff) + " lines");
		charsOffLabel.setText(String.valueOf(charsOff) + " chars");
		remOffLabel.setText(String.valueOf(remOff) + " REM sentences");
		lines2Label.setText(String.valueOf(lines2) + " lines");
		chars2Label.setText(String.valueOf(chars2) + " chars");
		inputText.setEditable(true); // Enabled the inputText again
		noRemButton.setText(oldText);
		noRemButton.setEnabled(true); // And the button
		// Re-aligns the output pane once its new text is in place, after the queued layout and
		// caret moves of the appends.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				enableScrollBars();
			}
		});
	}

}// end of NoREM class
