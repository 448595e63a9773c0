package com.hp.sanmgr.hostagent.hostserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class JavaWhat {

	// Input what strings options
	private static String m_grepString = "";
	private static String m_delimiter = "";
	private static int m_field = 0;
	private static boolean m_parseInfoOut = false;

	// Input File
	private static String m_inFile = "";

	private static final String parmError = "\nERROR:  No input file was passed as an input parameter " + "\n        CommandFormat:  java JavaWhat <input file> [<grep string>]  [<delimiter>  <field #>]"
			+ "\n        Note:  the \"grep string\" is optional"
			+ "\n        Note:  the \"grep string\" \"delimiter\" \"field #\" is optional\n";

	public JavaWhat() {
	}

	public boolean processParms(String args[]) {
		boolean parmsAreValid = true;
		try {
			if (args.length >= 1) {
				m_inFile = args[0].trim();
				if (args.length >= 2) {
					m_grepString = args[1].trim();
				}
				if (args.length >= 3) {
					m_delimiter = args[2].trim();
				}
				if (args.length >= 4) {
					try {
						m_field = Integer.parseInt(args[3].trim());
					} catch (Exception e) {
						String msgerr = "\nError parsing the field number parameter (should be an integer): " + args[3].trim();
						display(msgerr + "\n");
						parmsAreValid = false;
					}
					if (m_delimiter != null && m_delimiter.length() > 0 && m_field > 0)
						m_parseInfoOut = true;
				}
			} else
				parmsAreValid = false;
		} catch (Exception ez) {
			parmsAreValid = false;
			String msg = "**** Error with input Parameters ******\n\n" + "     Error: " + ez.getMessage() + toString();
			display(msg);
		}

		if (!parmsAreValid) {
			display(parmError);
		}

		return parmsAreValid;
	}

	public String toString() {
		String out;
		out = "\n************************************************************"
				+ "\n*  Input File: \t" + m_inFile
				+ "\n*  Grep string: \t" + m_grepString
				+ "\n*  Delimiter: \t" + m_delimiter
				+ "\n*  Field number: \t" + m_field
				+ "\n*  Parse what strings: \t" + m_parseInfoOut
				+ "\n************************************************************\n"
				;
			return out;
	}

	public static void display(String out) {
		System.out.println(out);
	}

	public void findWhatStrings() {

		BufferedReader indata = null;
		boolean validFile = true;
		String line = "";
		boolean record = false;
		StringBuffer whatStringOutput = new StringBuffer("");

		// The "@(#)" marker starts a what string; any of the delimiter
		// characters ends it
		char[] what = { '@', '(', '#', ')' };
		char[] delimiter = { '"', '>', '\\', '\n', '\r', '\f', '\u0000' };
		char[] inputBuffer = { ' ', ' ', ' ', ' ' };
		int charinput;

		try {
			indata = new BufferedReader(new InputStreamReader(new FileInputStream(m_inFile)));

			// Read input file char for char, keeping the last four chars
			while ((charinput = indata.read()) != -1 ) {
				inputBuffer[0] = inputBuffer[1];
				inputBuffer[1] = inputBuffer[2];
				inputBuffer[2] = inputBuffer[3];
				inputBuffer[3] = (char) charinput;

				if (what[0] == inputBuffer[0] && what[1] == inputBuffer[1] && what[2] == inputBuffer[2] && what[3] == inputBuffer[3]) {
					record = true;

				} else if (record) {
					for (int jj = 0; jj < delimiter.length; jj++) {
						if (delimiter[jj] == (char) charinput) {
							record = false;
						}
					}

					if (record) {
						if (Character.isDefined((char) charinput)) {
							whatStringOutput.append((char) charinput);
						}
												
					} else {
						displayWhat(whatStringOutput.toString()); // Show output string
						whatStringOutput.setLength(0);

					}
				}
			} // end while loop

			
			if (whatStringOutput.length() > 0) {
				displayWhat(whatStringOutput.toString());
				whatStringOutput.setLength(0);
			}
			indata.close();

		} catch (Exception ez) {
			String msg = "\nError: " + ez.getMessage() + toString() + whatStringOutput.toString();
			display(msg);
		}

	}

	private void displayWhat(String wString) {
		String wStringOutput = "";
		int field = m_field;
		//Now we can grep output strings
		if (m_grepString != null && m_grepString.length() > 0 && wString.indexOf(m_grepString) < 0) {
			return;
		}
		try {
			if (m_parseInfoOut) {
				StringTokenizer token = new StringTokenizer(wString, m_delimiter);
				int numfields = token.countTokens();
				if (numfields < field) {
					field = numfields;
				}
				for (int ii = 1; ii <= field; ii++) {
					wStringOutput = token.nextToken();
				}
				display(wStringOutput.trim());
			} else {
				display(wString);
			}
		} catch (Exception ez) {
			String msg = "\nError: " + ez.getMessage() + toString() + "\nString:" + wString;
			display(msg);
		}

	}

	public static void main(String args[]) {
		String msg = "";
		boolean validParms = true;
		JavaWhat javaWhat = new JavaWhat();
		try {
			if (args.length < 1) {
				display(parmError);
			} else {
				validParms = javaWhat.processParms(args);
				if (validParms) {
					javaWhat.findWhatStrings();
				}
			}
		} catch (Throwable ez) {
			msg = "**** Error in JavaWhat.main ******\n\n" + "     Error:" + ez.getMessage() + javaWhat.toString();
			display(msg);
		}

	}

}
