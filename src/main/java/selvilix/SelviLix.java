/*
 * Converts CSV exports with ten fields per row into tab-separated text files and reports each
 * outcome as HTML fragments. main takes a folder from the first argument, and convertFolder passes
 * each plain file in it to convertKorapCsv. That method reads all rows, builds the output text in
 * memory and calls createFile only when every row passed the field-count check. Status strings are
 * collected per file and joined into the one string returned to main, which prints it.
 */
package selvilix;

import com.opencsv.CSVReaderHeaderAware;
import com.opencsv.exceptions.CsvValidationException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class SelviLix {

	public static void main(String[] args) {
		String infile = "D:\\Nextcloud\\UWV\\korap_lexpan_filter\\tt-p-VVPP-tt-p-VAFIN-tt-p-APPRART-tt-p-NN(1)_test.csv";
		String outfile = "D:\\Nextcloud\\UWV\\korap_lexpan_filter\\res_new.csv";
		String inFolder = args[0];
		
		SelviLix main = new SelviLix();
		try {
			System.out.println(main.convertFolder(inFolder));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Konvertiert alle Dateien (keine Unterordner) im Folder. Erzeugt neben dem Quellordner einen Ordner lexpan_<SourceFolderName> mit allen konvertierten Dateien
	public String convertFolder(String inputFolder) {
		String message = "";
		Path inputFolderPath = Paths.get(inputFolder);
		// toAbsolutePath makes getParent work for a bare relative name, e.g. "data" run from /w
		// gives /w/lexpan_data.
		String outputFolder =  inputFolderPath.toAbsolutePath().getParent() + File.separator + "lexpan_" + inputFolderPath.getFileName();
		message += "<p>Ausgabe-Ordner ist: " + outputFolder + "</p>";
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(inputFolderPath)) {
            for (Path path : stream) {
               // Only subdirectories are skipped; files without a .csv suffix still reach
               // convertKorapCsv, which reports them as errors.
               if (!Files.isDirectory(path)) {
            	   String fileMessage = convertKorapCsv(path.toString(), outputFolder + File.separator + path.getFileName());
            	   message += "<p>" + fileMessage + "</p>";
               }
            }
        } catch (IOException e) {
        	// A listing failure ends the loop, but messages for files already converted stay in
        	// the returned text.
        	message += "<p><span style=\"color:red\">Ein-/Ausgabefehler: " + e.getMessage() + "</span></p>";
		    e.printStackTrace();
		}
		return message;
	}

	public String convertKorapCsv(String korapFile, String resultFile) {
		String message = "";
		Path inputFilePath = Paths.get(korapFile);
		boolean error = false;
		String result = "Number of hit\tText\tContext before\tQuery item\tContext after\n";
		int counter = 0;
		try {
			if (korapFile.endsWith(".csv")) {
				  List<String[]> inputLines;
				  // The input is decoded as UTF-8, and CSVReaderHeaderAware consumes the first row
				  // as a header, so readAll yields data rows only.
				  try (InputStreamReader korapReader = new InputStreamReader(new FileInputStream(korapFile), "UTF8");
						  CSVReaderHeaderAware myReader = new CSVReaderHeaderAware(korapReader)) {
					  inputLines = myReader.readAll();
				  }
				  for (String[] elem : inputLines) {
					  // The first row without exactly ten fields stops conversion and nothing is
					  // written; counter + 1 is its 1-based position, e.g. the third data row is
					  // reported as "Eingabezeile 3".
					  if (elem.length != 10) {
						  message += "<span style=\"color:red\">Eingabezeile " + (counter + 1) + " hat " + elem.length + " statt 10 Felder. Konvertierung wird abgebrochen</span>\n";
						  error = true;
						  break;
					  }
					  counter++;
					  // Fields 6 to 9, e.g. A, B, C, D, become "A(B: D_C)", followed by fields 1,
					  // 2 and 3. Tabs inside fields become spaces so they cannot shift the output
					  // columns.
					  result += counter + "\t" 
						  + elem[6].replaceAll("\t", " ") + "(" 
						  + elem[7].replaceAll("\t", " ") + ": "
						  + elem[9].replaceAll("\t", " ") + "_" 
						  + elem[8].replaceAll("\t", " ") + ")\t"
						  + elem[1].replaceAll("\t", " ") + "\t"
						  + elem[2].replaceAll("\t", " ") + "\t"
						  + elem[3].replaceAll("\t", " ") + "\n";
				  }
				  // A header-only input still produces a file holding just the header line.
				  if (!error) createFile(resultFile, result, "UTF8");
			} else {
				message += "<span style=\"color:red\">Dateiname endet nicht auf '.csv'. Konvertierung wird abgebrochen</span>\n";
				error = true;
			}
		} catch (FileNotFoundException e) {
			message += "<span style=\"color:red\">Datei konnte nicht gefunden werden: " + korapFile + "\n" + e.getMessage() + "</span>";
			error = true;
			e.printStackTrace();
		} catch (IOException e) {
			message += "<span style=\"color:red\"> Ein-/Ausgabe-Fehler: " + e.getMessage() + "</span>";
			error = true;
			e.printStackTrace();
		} catch (CsvValidationException e) {
			message += "<span style=\"color:red\"> Validierung der Eingabedatei gescheitert: " + e.getMessage() + "</span>";
			error = true;
			e.printStackTrace();
		} catch (Exception e) {
			message += "<span style=\"color:red\"> Fehler: " + e.getMessage() + "</span>";
			error = true;
			e.printStackTrace();
		}
		String mainMessage = "";
		if (!error) {
			mainMessage += inputFilePath.getFileName() + ": " + counter + " Zeilen erfolgreich konvertiert.";
		} else {
			mainMessage += inputFilePath.getFileName() + ": " + message;
		}
		return mainMessage;
	}

	private void createFile(String filename, String content, String encoding) throws IOException {
		Path file = Paths.get(filename);
		Charset charset = Charset.forName(encoding);
		// The output folder is created when the first file is written; an existing folder is not
		// an error.
		Files.createDirectories(file.getParent());
		// With default options the writer creates the file or truncates an existing one.
		try (BufferedWriter writer = Files.newBufferedWriter(file, charset)) {
			writer.write(content, 0, content.length());
		}
	}
	
}
