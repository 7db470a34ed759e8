/*
 * String decoding contract extending Decoder; failures raise checked DecoderException.
 */
package unnamed;

import org.apache.commons.codec.DecoderException;

public interface StringDecoder extends Decoder {

	String decodeString(String src) throws DecoderException;
}
