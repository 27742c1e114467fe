/*
 * Two search kinds, Radio and Sklep, as plain enum constants.
 */
package pl.mivelio.evderex.data;

public enum SearchType
{
	Radio,
	Sklep
}
