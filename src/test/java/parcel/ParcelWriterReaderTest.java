/*
 * Round-trip tests for ParcelWriterReader. Values are written to a Parcel in keyed blocks and read
 * back by seeking keys. The tests cover null arrays, keys that were never written and a nested
 * serializer written and read through openNested.
 */
package parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterReaderTest {

	/**
	 * Rewinds to position 0 so the new reader starts at the first block, not at the end where the
	 * writer stopped.
	 */
	private static ParcelSerializer reader(Parcel parcel) {
		parcel.setDataPosition(0);
		return new ParcelWriterReader(parcel);
	}

	@Test
	public void blocksAreReadBackByKey() {
		Parcel parcel = Parcel.obtain();
		ParcelSerializer writer = new ParcelWriterReader(parcel);
		writer.beginBlock(1);
		writer.writeInt(42);
		writer.beginBlock(2);
		writer.writeString("two");
		writer.beginBlock(3);
		writer.writeByteArray(new byte[] {1, 2, 3});
		writer.beginBlock(4);
		writer.writeBoolean(true);
		writer.beginBlock(5);
		writer.writeCharSequence("five");
		writer.beginBlock(10);
		writer.writeInt(10);
		// Writing ends with a single patchLength after the last block, before anything is read
		// back.
		writer.patchLength();

		ParcelSerializer reader = reader(parcel);
		// One reader is seeked to keys 2, 3, 5 and 10 in rising order. Keys 1 and 4 come before
		// the last of those, so they are read with a fresh reader that starts at 0.
		assertTrue(reader.seekKey(2));
		assertEquals("two", reader.readString());
		assertTrue(reader.seekKey(3));
		assertArrayEquals(new byte[] {1, 2, 3}, reader.readByteArray());
		assertTrue(reader.seekKey(5));
		assertEquals("five", reader.readCharSequence().toString());
		assertTrue(reader.seekKey(10));
		assertEquals(10, reader.readInt());
		reader = reader(parcel);
		assertTrue(reader.seekKey(1));
		assertEquals(42, reader.readInt());
		assertTrue(reader.seekKey(4));
		assertTrue(reader.readBoolean());
		parcel.recycle();
	}

	@Test
	public void nullArrayAndMissingKey() {
		Parcel parcel = Parcel.obtain();
		ParcelSerializer writer = new ParcelWriterReader(parcel);
		writer.beginBlock(1);
		writer.writeByteArray(null);
		writer.beginBlock(3);
		writer.writeInt(3);
		writer.patchLength();

		ParcelSerializer reader = reader(parcel);
		assertTrue(reader.seekKey(1));
		assertNull(reader.readByteArray());
		// Key 2 falls between the written keys 1 and 3, and key 4 is past the last key, so both
		// seeks return false. The second check uses a fresh reader.
		assertFalse(reader.seekKey(2));
		assertFalse(reader(parcel).seekKey(4));
		parcel.recycle();
	}

	@Test
	public void nestedBlockIsReadThroughOpenNested() {
		Parcel parcel = Parcel.obtain();
		ParcelSerializer writer = new ParcelWriterReader(parcel);
		writer.beginBlock(1);
		// The nested serializer writes its blocks inside outer block 1. Its own patchLength comes
		// before the outer writer begins block 2.
		ParcelSerializer nested = writer.openNested();
		nested.beginBlock(1);
		nested.writeInt(7);
		nested.beginBlock(2);
		nested.writeString("inner");
		nested.patchLength();
		writer.beginBlock(2);
		writer.writeInt(9);
		writer.patchLength();

		ParcelSerializer reader = reader(parcel);
		assertTrue(reader.seekKey(1));
		// After the inner reads, the outer reader can still seek to key 2 and read 9, so the
		// nested data does not get in the way of the outer seek.
		ParcelSerializer inner = reader.openNested();
		assertTrue(inner.seekKey(2));
		assertEquals("inner", inner.readString());
		assertTrue(reader.seekKey(2));
		assertEquals(9, reader.readInt());
		parcel.recycle();
	}
}
