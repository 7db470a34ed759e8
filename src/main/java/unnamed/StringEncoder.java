/*
 * String encoding contract extending Encoder; failures raise checked EncoderException.
 */
package unnamed;

import org.apache.commons.codec.EncoderException;

public interface StringEncoder extends Encoder {

	String encodeString(String src) throws EncoderException;
}
