import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;

import org.junit.Test;

public class InstallationMainTest {

	private static Optional<ProcessHandle> game() {
		return ProcessHandle.current().children()
				.filter(p -> p.info().commandLine().orElse("").contains("Jars/sudoku-1.0.4.jar")).findFirst();
	}

	/** J26: the packaged zip is unpacked into the install folder and the game is started from it. */
	@Test
	public void j26InstallAndLaunch() throws Exception {
		File folder = Files.createTempDirectory("sudoku-install").toFile();
		InstallationMain.main(new String[] { folder.getPath() });
		long end = System.currentTimeMillis() + 30000;
		while (!game().isPresent()) {
			if (System.currentTimeMillis() > end)
				fail("The game was not started");
			Thread.sleep(100);
		}
		ProcessHandle game = game().get();
		try {
			for (String name : new String[] { "Jars/sudoku-1.0.4.jar", "Jars/stubs-1.0.4.jar", "Images/Sudoku.gif", "Data/Benchmark sudokus.txt" })
				assertTrue(name, new File(folder, name).isFile());
			// The game keeps running: its window is open.
			Thread.sleep(3000);
			assertTrue(game.isAlive());
		} finally {
			game.destroy();
			game.onExit().get();
		}
	}
}
