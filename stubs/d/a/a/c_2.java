// Stand-in for OpenNLP's WhitespaceTokenizer (obfuscated name c_2): hands on to the real one.
package d.a.a;

import opennlp.tools.tokenize.WhitespaceTokenizer;

public class c_2 {
	/** INSTANCE */
	public static final c_2 a = new c_2();

	/** tokenize */
	public String[] a(String text) {
		return WhitespaceTokenizer.INSTANCE.tokenize(text);
	}
}
