/*
 * Lets an object hold belt assembly data that others can read or replace.
 */
package create.betterbelts.geometry;

public interface BeltAssemblyAccess {
    BeltAssemblyData betterbelts$getAssemblyData();
    void betterbelts$setAssemblyData(BeltAssemblyData data);
}
