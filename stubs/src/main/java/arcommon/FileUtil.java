package arcommon;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: text files. Failures are
 * thrown as unchecked exceptions.
 */
public class FileUtil {
	public static String readFile(String fileName) {
		try {
			return new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException("Could not read " + fileName, e);
		}
	}

	public static void writeFile(String fileName, String text) {
		try {
			Files.write(Paths.get(fileName), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException("Could not write " + fileName, e);
		}
	}

	public static List<String> readLinesInFile(String fileName) {
		try {
			return Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException("Could not read " + fileName, e);
		}
	}
}
