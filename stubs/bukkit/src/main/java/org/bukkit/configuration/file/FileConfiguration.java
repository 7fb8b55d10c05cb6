package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML configuration, read and written with SnakeYAML. Values are found by
 * dotted paths such as "challenge.challenges.0.delay.min", where a key read as a number is found
 * by its text too. A missing path reads 0, false, null or an empty list.
 */
public class FileConfiguration {
	private Map<?, ?> root = new LinkedHashMap<Object, Object>();

	public void load(File file) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			Object data = new Yaml().load(in);
			root = data instanceof Map ? (Map<?, ?>) data : new LinkedHashMap<Object, Object>();
		}
	}

	/**
	 * Bukkit creates missing parent folders first; this stub does not, so writing into an absent
	 * folder throws IOException.
	 */
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			new Yaml(options).dump(root, out);
		}
	}

	public Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map)) {
				return null;
			}
			Object next = null;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
				if (String.valueOf(entry.getKey()).equals(key)) {
					next = entry.getValue();
				}
			}
			node = next;
		}
		return node;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean && (Boolean) value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			// Bukkit keeps only strings and primitive wrappers; this stub also adds nested maps or
			// lists as text.
			for (Object item : (List<?>) value) {
				if (item != null) {
					list.add(item.toString());
				}
			}
		}
		return list;
	}
}
