/*
 * Byte-array decoding contract; failures surface as the library's DecoderException.
 */
package unnamed;

import org.apache.commons.codec.DecoderException;

public interface BinaryDecoder extends Decoder {

	byte[] decodeBytes(byte[] src) throws DecoderException;
}
