/*
 * Checks how TLVStore encodes and parses tag-length-value data. The cases are multi-byte lengths,
 * two-byte tags whose first byte marks a constructed value holding a nested store, zero-length
 * values, and a TLV body passed through DefaultTransParser and DefaultTransWrapper. roundTrip
 * encodes the given TLVs with toBin and parses the bytes back.
 */
package abu.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import abu.pool.net.message.Message;
import abu.systemutil.SystemUtil;

import com.caldabex.base.comm.server.message.DefaultMessageFormat;
import com.caldabex.base.comm.server.message.MessageFormat;
import com.caldabex.base.comm.server.transgroup.DefaultTransParser;
import com.caldabex.base.comm.server.transgroup.DefaultTransWrapper;

public class TLVStoreTest {

	private static TLVStore roundTrip(TLV... tlvs) {
		TLVStore store = new TLVStore();
		for (TLV tlv : tlvs)
			store.addTLV(tlv);
		return TLVStore.parseTLV(store.toBin());
	}

	@Test
	public void longLengthsRoundTrip() {
		byte[] v256 = new byte[256];
		v256[255] = 7;
		byte[] v8100 = new byte[0x8100];
		v8100[0x80ff] = 9;
		TLVStore store = new TLVStore();
		store.addTLV(new TLV(0x5a, v256.length, v256));
		byte[] bin = store.toBin();
		// A 256-byte value needs a long-form length: after tag 5A, 82 says two length bytes
		// follow, and 0100 gives 256.
		assertEquals("5A820100", SystemUtil.bin2Hex(bin, 0, 4));
		TLVStore parsed = roundTrip(new TLV(0x5a, v256.length, v256), new TLV(0x5b, v8100.length, v8100));
		assertEquals(256, parsed.findTLV(0x5a).getLength());
		assertArrayEquals(v256, parsed.findTLV(0x5a).getValue());
		// 0x8100 = 33024 also needs two length bytes, 81 00, and the last byte of the value must
		// survive.
		assertEquals(0x8100, parsed.findTLV(0x5b).getLength());
		assertArrayEquals(v8100, parsed.findTLV(0x5b).getValue());
	}

	@Test
	public void constructedBitIsInFirstTagByte() {
		TLVStore inner = new TLVStore();
		inner.addTLV(new TLV(0x9f26, 2, new byte[] { 1, 2 }));
		byte[] innerBin = inner.toBin();
		TLVStore parsed = roundTrip(new TLV(0x9f26, 1, new byte[] { 0x25 }),
				new TLV(0xbf0c, innerBin.length, innerBin), new TLV(0x9f00, 1, new byte[] { 3 }));
		// Constructed is read from bit 0x20 of the first tag byte: 9F has it clear, BF has it set,
		// so bf0c is parsed into a sub-store.
		assertFalse(parsed.findTLV(0x9f26).isConstructed());
		TLV bf0c = parsed.findTLV(0xbf0c);
		assertTrue(bf0c.isConstructed());
		assertArrayEquals(new byte[] { 1, 2 }, bf0c.getSubStore().findTLV(0x9f26).getValue());
		assertEquals(1, parsed.findTLV(0x9f00).getLength());
	}

	@Test
	public void zeroLengthValueIsAWholeTLV() {
		TLVStore store = new TLVStore();
		store.addTLV(new TLV(0x5a, 0, new byte[0]));
		store.addTLV(new TLV(0x5b, 1, new byte[] { 7 }));
		// A zero length is written as tag 5A and length 00 with no value bytes, followed by 5B 01
		// 07; parsing must still yield two TLVs.
		assertEquals("5A005B0107", SystemUtil.bin2Hex(store.toBin()));
		TLVStore parsed = TLVStore.parseTLV(store.toBin());
		assertEquals(2, parsed.getTLVList().size());
		assertEquals(0, parsed.findTLV(0x5a).getLength());
		assertArrayEquals(new byte[] { 7 }, parsed.findTLV(0x5b).getValue());
	}

	@Test
	public void bodyFormatTwoThroughDefaultParserAndWrapper() {
		TLVStore request = new TLVStore();
		request.addTLV(new TLV(0x5a, "abc"));
		byte[] body = request.toBin();
		Message message = new Message();
		message.set("head", "bodylen", body.length);
		message.set("head", "fid", 1);
		message.set("body", "messageFormat", new DefaultMessageFormat(MessageFormat.BODY_FORMAT_TLV));
		// With the TLV body format set, parse stores the decoded body as a TLVStore under
		// body/request.
		new DefaultTransParser().parse(body, body.length, message);
		TLVStore parsed = (TLVStore) message.get("body", "request");
		assertEquals("abc", new String(parsed.findTLV(0x5a).getValue()));

		TLVStore response = new TLVStore();
		// The int value is stored as four big-endian bytes, so 0x100 becomes 00 00 01 00.
		response.addTLV(new TLV(0x9f26, 0x100));
		message.set("body", "response", response);
		byte[] data = new DefaultTransWrapper().wrap(message);
		// The wrapped output is the header plus 7 bytes: tag 9F26 takes 2, the length 04 takes 1,
		// and the value takes 4.
		assertEquals(DefaultMessageFormat.HEAD_LEN + 7, data.length);
		TLVStore back = TLVStore.parseTLV(data, DefaultMessageFormat.HEAD_LEN, 7);
		assertArrayEquals(new byte[] { 0, 0, 1, 0 }, back.findTLV(0x9f26).getValue());
	}
}
