package com.dalvoza.dictionary.spellcheck;

import org.apache.commons.codec.language.DoubleMetaphone;

/**
 * Phonetic codes for the spelling suggestions: commons-codec's Double Metaphone.
 */
public class Metaphone extends DoubleMetaphone {
}
