// Stand-in for FML's IExtensionPoint: marker for what a mod hands the loader.
package net.neoforged.fml;

public interface IExtensionPoint {
}
