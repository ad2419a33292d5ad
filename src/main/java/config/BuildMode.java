/*
 * Names the two build modes, Debug and Release, as enum constants.
 */
package config;

public enum BuildMode {
    Debug, Release
}
