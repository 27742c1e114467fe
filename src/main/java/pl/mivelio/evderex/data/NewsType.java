/*
 * Three news kinds as enum constants, declared Serializable.
 */
package pl.mivelio.evderex.data;

import java.io.Serializable;

public enum NewsType implements Serializable {
	kategoria,
	program,
	audycja
}
