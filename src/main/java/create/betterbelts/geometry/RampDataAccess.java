/*
 * Gives get and set access to RampData; RampBlockShapes reads it from block entities.
 */
package create.betterbelts.geometry;

public interface RampDataAccess {
	RampData betterbelts$getRampData();

	void betterbelts$setRampData(RampData data);
}
