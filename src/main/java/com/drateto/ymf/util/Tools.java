package com.drateto.ymf.util;

import com.drateto.ymf.YMException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Static helper objects, one per topic: {@code Tools.string.isEmpty(..)}, {@code Tools.config.getValue(..)} ...
 */
public final class Tools {

	public static final StringTool string = new StringTool();
	public static final ConfigTool config = new ConfigTool();
	public static final EnvTool env = new EnvTool();
	public static final IoTool io = new IoTool();
	public static final JsonTool json = new JsonTool();
	public static final BeanTool bean = new BeanTool();
	public static final ThreadTool thread = new ThreadTool();
	public static final NumberTool number = new NumberTool();
	public static final CollectionTool collection = new CollectionTool();
	public static final MapTool map = new MapTool();
	public static final DateTool date = new DateTool();
	public static final HttpTool http = new HttpTool();
	public static final FileTool file = new FileTool();
	public static final EncodeTool encode = new EncodeTool();

	private Tools() {}

	public static class StringTool {

		public boolean isEmpty(CharSequence cs) {
			return cs == null || cs.length() == 0;
		}

		public boolean isNotEmpty(CharSequence cs) {
			return !isEmpty(cs);
		}

		/**
		 * True when any one of the values is null or empty.
		 */
		public boolean isAnyEmpty(CharSequence... css) {
			for (CharSequence cs : css) {
				if (isEmpty(cs)) return true;
			}
			return false;
		}

		/**
		 * Null-safe equals: two nulls are equal.
		 */
		public boolean isEquals(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}

		/**
		 * The value, or def when the value is null or empty.
		 */
		public String nullif(String value, String def) {
			return isEmpty(value) ? def : value;
		}

		/**
		 * Null-safe trim.
		 */
		public String trim(String s) {
			return s == null ? null : s.trim();
		}

		/**
		 * Appends the text of every part, e.g. join("a", 1, sb) gives "a1" + sb.
		 */
		public StringBuilder join(Object... parts) {
			StringBuilder sb = new StringBuilder();
			for (Object part : parts) {
				sb.append(part);
			}
			return sb;
		}
	}

	/**
	 * The settings in {@code <root>/conf/config.properties} (UTF-8), loaded on first use.
	 */
	public static class ConfigTool {

		private Properties props;

		private File getFile() {
			return new File(env.getRootPath() + "conf", "config.properties");
		}

		private synchronized Properties getProps() {
			if (props == null) {
				props = new Properties();
				File f = getFile();
				if (f.isFile()) {
					try (Reader reader = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
						props.load(reader);
					} catch (IOException e) {
						throw new YMException("读取配置文件出错:" + f, e);
					}
				}
			}
			return props;
		}

		/**
		 * @return the value, or null when the key is not set
		 */
		public String getValue(String key) {
			return getProps().getProperty(key);
		}

		public String getValue(String key, String def) {
			return getProps().getProperty(key, def);
		}

		/**
		 * Sets a value in memory; {@link #save()} writes it.
		 */
		public void setValue(String key, String value) {
			getProps().setProperty(key, value);
		}

		public synchronized void save() {
			File f = getFile();
			f.getParentFile().mkdirs();
			try (Writer writer = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
				getProps().store(writer, null);
			} catch (IOException e) {
				throw new YMException("保存配置文件出错:" + f, e);
			}
		}
	}

	public static class EnvTool {

		private String rootPath;

		/**
		 * The folder that holds the program's classes (the classes folder, or the jar's folder),
		 * ending with a separator.
		 */
		public String getRootPath() {
			if (rootPath == null) {
				rootPath = getCodeSourceFolder(Tools.class);
			}
			return rootPath;
		}

		/**
		 * The code source folder of cls, ending with a separator.
		 * @param decode false returns the path url-encoded (UTF-8); decode it with
		 *               {@link EncodeTool#utf8UrlDecode(String)}
		 */
		public String getRootPath(boolean decode, Class<?> cls) {
			String path = getCodeSourceFolder(cls);
			return decode ? path : encode.utf8UrlEncode(path);
		}

		private String getCodeSourceFolder(Class<?> cls) {
			try {
				URL location = cls.getProtectionDomain().getCodeSource().getLocation();
				File f = new File(location.toURI());
				if (f.isFile()) {
					f = f.getParentFile();
				}
				return f.getAbsolutePath() + File.separator;
			} catch (URISyntaxException e) {
				throw new YMException("不能取得程序目录", e);
			}
		}
	}

	public static class IoTool {

		/**
		 * Closes quietly; null is ignored.
		 */
		public void close(Closeable c) {
			if (c == null) return;
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	public static class JsonTool {

		private final Gson gson = new Gson();

		public String toJson(Object o) {
			return gson.toJson(o);
		}

		/**
		 * Parses a JSON object; numbers become Double, objects nested maps.
		 */
		public Map<String, Object> toMap(String json) {
			return gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
		}
	}

	public static class BeanTool {

		private static final Object SKIP = new Object();
		private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

		/**
		 * Fills bean from a parsed JSON map through its setters, or its fields when there is no
		 * setter. Values are converted to the property type (Double to Integer/Long/int..., a
		 * string or number to Date, a number to String); keys without a property and values that do
		 * not fit, such as a nested map for a plain property, are skipped.
		 */
		public <T> T mapToObject(Map<?, ?> map, T bean) {
			for (Map.Entry<?, ?> e : map.entrySet()) {
				String name = String.valueOf(e.getKey());
				if (name.isEmpty()) continue;
				if (!setBySetter(bean, name, e.getValue())) {
					setByField(bean, name, e.getValue());
				}
			}
			return bean;
		}

		private boolean setBySetter(Object bean, String name, Object value) {
			String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			for (Method m : bean.getClass().getMethods()) {
				if (!m.getName().equals(setter) || m.getParameterCount() != 1) continue;
				Object v = convert(value, m.getParameterTypes()[0]);
				if (v == SKIP) continue;
				try {
					m.invoke(bean, v);
					return true;
				} catch (ReflectiveOperationException ex) {
					throw new YMException("设置属性出错:" + name, ex);
				}
			}
			return false;
		}

		private void setByField(Object bean, String name, Object value) {
			for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				Field f;
				try {
					f = c.getDeclaredField(name);
				} catch (NoSuchFieldException ex) {
					continue;
				}
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) return;
				Object v = convert(value, f.getType());
				if (v == SKIP) return;
				try {
					f.setAccessible(true);
					f.set(bean, v);
				} catch (ReflectiveOperationException ex) {
					throw new YMException("设置属性出错:" + name, ex);
				}
				return;
			}
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		private Object convert(Object value, Class<?> type) {
			if (value == null) return type.isPrimitive() ? SKIP : null;
			Class<?> t = wrap(type);
			if (t.isInstance(value)) return value;
			if (value instanceof Map || value instanceof Collection) return SKIP;
			String text = value.toString().trim();
			try {
				if (t == String.class) {
					return value instanceof Number ? new BigDecimal(text).stripTrailingZeros().toPlainString() : text;
				}
				if (Number.class.isAssignableFrom(t)) {
					if (text.isEmpty()) return type.isPrimitive() ? SKIP : null;
					BigDecimal n = new BigDecimal(text);
					if (t == Integer.class) return n.intValue();
					if (t == Long.class) return n.longValue();
					if (t == Double.class) return n.doubleValue();
					if (t == Float.class) return n.floatValue();
					if (t == Short.class) return n.shortValue();
					if (t == Byte.class) return n.byteValue();
					if (t == BigDecimal.class) return n;
					return SKIP;
				}
				if (t == Boolean.class) {
					return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.valueOf(text);
				}
				if (t == Date.class) {
					if (value instanceof Number) return new Date(((Number) value).longValue());
					if (text.isEmpty()) return null;
					if (text.chars().allMatch(Character::isDigit)) return new Date(Long.parseLong(text));
					for (String pattern : DATE_PATTERNS) {
						try {
							return new SimpleDateFormat(pattern).parse(text);
						} catch (ParseException ex) {
							// try the next pattern
						}
					}
					return SKIP;
				}
				if (t.isEnum()) {
					return Enum.valueOf((Class<Enum>) t, text);
				}
			} catch (IllegalArgumentException ex) {
				// NumberFormatException or an unknown enum name: the value does not fit
			}
			return SKIP;
		}

		private Class<?> wrap(Class<?> type) {
			if (!type.isPrimitive()) return type;
			if (type == int.class) return Integer.class;
			if (type == long.class) return Long.class;
			if (type == double.class) return Double.class;
			if (type == float.class) return Float.class;
			if (type == short.class) return Short.class;
			if (type == byte.class) return Byte.class;
			if (type == boolean.class) return Boolean.class;
			return type;
		}
	}

	public static class ThreadTool {

		/**
		 * Runs the task on a new daemon thread of the given name.
		 */
		public void run(Runnable task, String name) {
			Thread t = new Thread(task, name);
			t.setDaemon(true);
			t.start();
		}

		/**
		 * Sleeps; an interrupt ends the sleep and keeps the thread's interrupt flag.
		 */
		public void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static class NumberTool {

		/**
		 * Amount as text in the larger unit: formatAmt(12345, 100) gives "123.45". The number of
		 * decimals follows the divisor (100 → 2). A null amount counts as 0.
		 */
		public String formatAmt(Number amt, int divisor) {
			BigDecimal value = amt == null ? BigDecimal.ZERO : new BigDecimal(amt.toString());
			int scale = String.valueOf(Math.abs(divisor)).length() - 1;
			return value.divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).toPlainString();
		}

		public int nullIf(Integer value, int def) {
			return value == null ? def : value;
		}

		/**
		 * The text as a long, or def when it is null or blank.
		 */
		public long nullIf(String value, long def) {
			return string.isEmpty(string.trim(value)) ? def : Long.parseLong(value.trim());
		}

		/**
		 * True when the text parses as an int, e.g. "12", "-3"; blanks fail.
		 */
		public boolean isInteger(String value) {
			if (value == null) return false;
			try {
				Integer.parseInt(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	public static class CollectionTool {

		public boolean isEmpty(Collection<?> c) {
			return c == null || c.isEmpty();
		}

		public boolean isEmpty(Object[] array) {
			return array == null || array.length == 0;
		}

		public boolean isNotEmpty(Collection<?> c) {
			return !isEmpty(c);
		}
	}

	public static class MapTool {

		public boolean isEmpty(Map<?, ?> m) {
			return m == null || m.isEmpty();
		}

		/**
		 * A map of key, value pairs in order: createMap("a", 1, "b", 2).
		 */
		@SuppressWarnings("unchecked")
		public <K, V> Map<K, V> createMap(Object... keyValues) {
			Map<K, V> m = new LinkedHashMap<>();
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				m.put((K) keyValues[i], (V) keyValues[i + 1]);
			}
			return m;
		}
	}

	public static class DateTool {

		/**
		 * The current time in the given format.
		 */
		public StringBuilder formatDate(DateUtil.FORMAT format) {
			return new StringBuilder(new SimpleDateFormat(format.getPattern()).format(new Date()));
		}
	}

	public static class HttpTool {

		/**
		 * GET the url with params as query string and read the answer as UTF-8 text.
		 * @param encode whether the parameter names and values are url-encoded (UTF-8)
		 * @throws YMException when the request fails or is not answered with 2xx
		 */
		public String getForString(String url, Map<?, ?> params, boolean encode) {
			HttpURLConnection conn = open(url, params, encode);
			try {
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					conn.disconnect();
					throw new YMException("请求失败(" + code + "):" + url);
				}
			} catch (IOException e) {
				throw new YMException("请求出错:" + url, e);
			}
			try (InputStream is = conn.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				is.transferTo(bos);
				return bos.toString(StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new YMException("请求出错:" + url, e);
			}
		}

		/**
		 * GET the url with params as query string. The caller closes the stream.
		 * @param encode whether the parameter names and values are url-encoded (UTF-8)
		 * @return the answer's body, or null when it is not answered with 2xx (e.g. 404)
		 * @throws YMException when the request fails
		 */
		public InputStream getForInputStream(String url, Map<?, ?> params, boolean encode) {
			HttpURLConnection conn = open(url, params, encode);
			try {
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					conn.disconnect();
					return null;
				}
				return conn.getInputStream();
			} catch (IOException e) {
				throw new YMException("请求出错:" + url, e);
			}
		}

		private HttpURLConnection open(String url, Map<?, ?> params, boolean encode) {
			StringBuilder sb = new StringBuilder(url);
			if (!map.isEmpty(params)) {
				sb.append(url.indexOf('?') < 0 ? '?' : '&');
				for (Map.Entry<?, ?> e : params.entrySet()) {
					String key = String.valueOf(e.getKey());
					String value = e.getValue() == null ? "" : e.getValue().toString();
					sb.append(encode ? Tools.encode.utf8UrlEncode(key) : key).append('=')
						.append(encode ? Tools.encode.utf8UrlEncode(value) : value).append('&');
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
				conn.setRequestMethod("GET");
				return conn;
			} catch (IOException e) {
				throw new YMException("请求出错:" + url, e);
			}
		}
	}

	public static class FileTool {

		/**
		 * Writes text to the file in the given charset, replacing it; missing folders are created.
		 */
		public void fileWriteText(String path, String text, String charset) throws IOException {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			Files.write(f.toPath(), text.getBytes(Charset.forName(charset)));
		}
	}

	public static class EncodeTool {

		public String utf8UrlEncode(String s) {
			return URLEncoder.encode(s, StandardCharsets.UTF_8);
		}

		public String utf8UrlDecode(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
	}
}
