/*
 * Holds two int counter arrays of 10 and 18 entries and two strings; copyFrom overwrites all of
 * them from another instance and shares its string references.
 */
package unnamed;

public class SaveState {

	public int[] primaryCounters = new int[10];
	public int[] secondaryCounters = new int[18];
	public String firstText;
	public String secondText;

	public final void copyFrom(SaveState other) {
		for(int i=0; i<10; i++) {
			this.primaryCounters[i] = other.primaryCounters[i];
		}
		for (int i=0; i< this.secondaryCounters.length; i++) {
			this.secondaryCounters[i] = other.secondaryCounters[i];
		}
		this.firstText = other.firstText;
		this.secondText = other.secondText;
	}
}
