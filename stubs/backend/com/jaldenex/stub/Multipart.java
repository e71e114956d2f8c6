/*
 * Part of the stand-in backend: reads a multipart/form-data body into the request's fields and files.
 */
package com.jaldenex.stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Multipart {

	static void parse(byte[] body, String type, Backend.Req req) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = between(head, "name=\"");
			// Of a part's headers, only the name and whether a filename is present are read; a
			// Content-Type, which form-data parts may carry, is ignored.
			if (head.contains("filename=\"")) {
				req.files.put(name, content);
			} else {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String between(String head, String key) {
		int i = head.indexOf(key) + key.length();
		return head.substring(i, head.indexOf('"', i));
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
