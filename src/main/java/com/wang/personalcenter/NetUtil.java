/*
 * Writes a multipart/form-data body onto an already opened output stream and reads the reply back
 * as text. The caller writes the text parts with writeStringParams, then the file parts with
 * writeFileParams, and must finish with paramsEnd, which adds the closing boundary and flushes.
 * None of these methods closes the output stream. readString drains and closes the reply stream.
 */
package com.wang.personalcenter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 以multipart/form-data上传文本和文件
 */
public class NetUtil {
	// 与请求头 "multipart/form-data; boundary=--my_boundary--" 里的boundary一致
	private static final String BOUNDARY = "--my_boundary--";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";

	/**
	 * 写入文本参数，每个参数一段，值以UTF-8编码
	 */
	public static void writeStringParams(Map<String, String> textParams, DataOutputStream ds) throws IOException {
		for (Map.Entry<String, String> entry : textParams.entrySet()) {
			StringBuilder sb = new StringBuilder();
			// Each part starts with PREFIX plus BOUNDARY, the line ----my_boundary--, followed by
			// its headers, a blank line and the value.
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
			sb.append(LINE_END);
			sb.append(entry.getValue()).append(LINE_END);
			ds.write(sb.toString().getBytes("UTF-8"));
		}
	}

	/**
	 * 写入文件参数，每个文件一段，带文件名和Content-Type
	 */
	public static void writeFileParams(Map<String, File> fileParams, DataOutputStream ds) throws IOException {
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			File file = entry.getValue();
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
			// Every file is labelled image/jpeg, whatever its real type or name.
			sb.append("Content-Type: image/jpeg").append(LINE_END);
			sb.append(LINE_END);
			ds.write(sb.toString().getBytes("UTF-8"));
			// The file is copied in 1 KB chunks and closed in finally even if a write fails.
			FileInputStream fis = new FileInputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fis.read(buffer)) != -1) {
					ds.write(buffer, 0, len);
				}
			} finally {
				fis.close();
			}
			// This CRLF ends the file content before the next boundary line.
			ds.write(LINE_END.getBytes("UTF-8"));
		}
	}

	/**
	 * 写入结束标志
	 */
	public static void paramsEnd(DataOutputStream ds) throws IOException {
		// The closing delimiter is the boundary with -- appended, giving ----my_boundary----.
		ds.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8"));
		ds.flush();
	}

	/**
	 * 读出服务器返回的全部内容（UTF-8）
	 */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return new String(bos.toByteArray(), "UTF-8");
	}
}
