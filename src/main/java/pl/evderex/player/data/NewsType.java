/*
 * Three kinds of news source. As an enum, it can be passed in serialized form.
 */
package pl.evderex.player.data;

import java.io.Serializable;

public enum NewsType implements Serializable {
	
    kategoria,
    program,
    audycja
}
