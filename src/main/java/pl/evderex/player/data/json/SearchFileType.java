/*
 * Three file kinds, with Unknown first so its ordinal is 0.
 */
package pl.evderex.player.data.json;

public enum SearchFileType {
    Unknown,
    Audio,
    Video
}
