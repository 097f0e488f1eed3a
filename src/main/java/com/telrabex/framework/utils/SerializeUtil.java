/*
 * Converts objects to and from bytes with Java serialization and passes null through in both
 * directions. Any failure, such as a non-serializable object or bytes that are not a serialized
 * stream, becomes an IllegalArgumentException with the cause attached.
 */
package com.telrabex.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字节数组的Java序列化转换，供RedisCached存取使用。
 */
public class SerializeUtil {
	public static byte[] serialize(Object object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Closing flushes the object stream, so the byte array read next is complete.
			oos.close();
			return baos.toByteArray();
		} catch (Exception e) {
			throw new IllegalArgumentException("序列化失败", e);
		}
	}

	public static Object unserialize(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("反序列化失败", e);
		}
	}
}
