/*
 * Pairs a schema version, default 1, with an initially empty, mutable crate list.
 */
package cz.vallavio.createwchest.config;

import cz.vallavio.createwchest.crate.CrateDefinition;

import java.util.ArrayList;
import java.util.List;

public final class CrateFileConfig {
    public int schemaVersion = 1;
    public List<CrateDefinition> crates = new ArrayList<>();
}
