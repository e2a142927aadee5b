package com.soltato.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every message key the UI passes is in the bundle; the texts the code compares agree. */
class StringValueMngTest {

	@Test
	void everyKeyTheCodeUsesIsInTheBundle() throws Exception {
		Pattern call = Pattern.compile("StringValueMng\\.getMessage\\(\\s*\"([^\"]+)\"");
		List<String> missing = new ArrayList<>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = call.matcher(Files.readString(f));
				while (m.find())
					if (StringValueMng.getMessage(m.group(1)).equals(m.group(1)))
						missing.add(f.getFileName() + ": " + m.group(1));
			}
		}
		assertTrue(missing.isEmpty(), "missing keys: " + missing);
		// CertPathVerifier answers verifyCertStirng1 on success; CertViewPanel compares it with verifyActionString1.
		assertEquals(StringValueMng.getMessage("verifyCertStirng1"), StringValueMng.getMessage("verifyActionString1"));
	}
}
