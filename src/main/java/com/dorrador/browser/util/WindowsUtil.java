package com.dorrador.browser.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WindowsUtil {

	// the BuyURL an installer left in the registry, null where there is none
	public static String regGetBuyURL(String company, String product, String version) {
		String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\" + company + "\\" + product + "\\" + version;
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "reg", "query", key, "/v", "BuyURL" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = reader.readLine()) != null;) {
				// "    BuyURL    REG_SZ    http://..."
				String[] parts = line.trim().split("\\s+", 3);
				if (parts.length == 3 && parts[0].equals("BuyURL"))
					return parts[2];
			}
		} catch (IOException exception) {
			// no registry
		}
		return null;
	}
}
