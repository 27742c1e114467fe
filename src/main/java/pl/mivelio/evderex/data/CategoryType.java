/*
 * Three content categories, plain enum constants with no attached data.
 */
package pl.mivelio.evderex.data;

public enum CategoryType
{
	Slowo,
	Programy,
	Muzyka,
}
