package EVNEREL;

/**
 * Called on the update thread when a prop purchase dialog closes.
 */
public interface AH_Listenner {
	/**
	 * Purchase result:
	 * 1 success
	 * 2 fail
	 * 3 cancelled
	 * 4 insufficient coins
	 * */
	public void AH_Result(int result, int propType);
}
