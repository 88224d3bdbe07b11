/*
 * Tests SelviLix on files inside a JUnit temporary folder. One test runs main on a folder holding
 * a valid CSV, a CSV with a short row, a text file and a subfolder, capturing standard output to
 * check the HTML report and the written folder. The other calls convertKorapCsv directly on a
 * header-only file and on a missing file.
 */
package selvilix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelviLixTest {

	/**
	 * Ten columns, matching the "10 Felder" the converter expects per row.
	 */
	static final String HEADER = "a,b,c,d,e,f,g,h,i,j\n";
	static final String OUT_HEADER = "Number of hit\tText\tContext before\tQuery item\tContext after\n";

	/**
	 * Each test gets a fresh folder, so the sibling lexpan_testfiles folder is created inside it
	 * too.
	 */
	@TempDir
	Path dir;

	// Job 1: main converts each file of the folder into the sibling folder lexpan_<name> and prints the report.
	@Test
	void mainConvertsFolderIntoSiblingFolder() throws Exception {
		Path in = dir.resolve("testfiles");
		Files.createDirectories(in.resolve("sub"));
		// The output maps fields 7, 8, 10 and 9 to "A00/JAN.1(Autor: Titel_1999)", and fields 2 to
		// 4 to the context and query columns. The quoted tab in the second row comes out as a
		// space, which keeps the output at five tab-separated columns.
		Files.writeString(in.resolve("good.csv"), HEADER
			+ "x,left,Häuser,right,x,x,A00/JAN.1,Autor,1999,Titel\n"
			+ "x,\"a\tb\",q,r,x,x,B01,Au,2000,T\n");
		Files.writeString(in.resolve("bad.csv"), HEADER + "0,1,2,3,4,5,6,7,8,9\n0,1,2\n");
		Files.writeString(in.resolve("notes.txt"), "x");

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SelviLix.main(new String[] { in.toString() });
		} finally {
			// Restored in finally, so a failing main cannot leave System.out redirected.
			System.setOut(stdout);
		}

		Path out = dir.resolve("lexpan_testfiles");
		assertEquals(OUT_HEADER
			+ "1\tA00/JAN.1(Autor: Titel_1999)\tleft\tHäuser\tright\n"
			+ "2\tB01(Au: T_2000)\ta b\tq\tr\n", Files.readString(out.resolve("good.csv")));
		// Only good.csv is written; the bad file, the text file and the subfolder produce no
		// output.
		assertArrayEquals(new String[] { "good.csv" }, out.toFile().list());
		String report = printed.toString();
		assertTrue(report.startsWith("<p>Ausgabe-Ordner ist: " + out + "</p>"), report);
		assertTrue(report.contains("<p>good.csv: 2 Zeilen erfolgreich konvertiert.</p>"), report);
		assertTrue(report.contains("<p>bad.csv: <span style=\"color:red\">Eingabezeile 2 hat 3 statt 10 Felder"), report);
		assertTrue(report.contains("<p>notes.txt: <span style=\"color:red\">Dateiname endet nicht auf '.csv'"), report);
	}

	// Job 2: a header-only file gives just the header line and leaves no file open; a missing file gives no result file.
	@Test
	void convertKorapCsvWritesHeaderOnlyAndReportsMissingFile() throws Exception {
		SelviLix selviLix = new SelviLix();
		Path empty = Files.writeString(dir.resolve("empty.csv"), HEADER);
		Path result = dir.resolve("out/empty.csv");
		// Reads the Linux-only /proc/self/fd; an unchanged count afterwards shows the conversion
		// closed its files.
		int openFiles = new File("/proc/self/fd").list().length;
		assertEquals("empty.csv: 0 Zeilen erfolgreich konvertiert.", selviLix.convertKorapCsv(empty.toString(), result.toString()));
		assertEquals(openFiles, new File("/proc/self/fd").list().length);
		assertEquals(OUT_HEADER, Files.readString(result));

		Path missingResult = dir.resolve("out/missing.csv");
		String message = selviLix.convertKorapCsv(dir.resolve("missing.csv").toString(), missingResult.toString());
		assertTrue(message.startsWith("missing.csv: <span style=\"color:red\">Datei konnte nicht gefunden werden"), message);
		assertFalse(Files.exists(missingResult));
	}
}
