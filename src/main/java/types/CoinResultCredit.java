/*
 * Mutable holder pairing a CoinResult with an Integer credit; both start as given, may be null and
 * can be replaced through setters.
 */
package types;

public class CoinResultCredit {
	
	private CoinResult coinResult;
	private Integer credit;
	
	public CoinResultCredit(CoinResult coinResult, Integer credit) {
		this.coinResult = coinResult;
		this.credit = credit;
	}
	
	public CoinResult getCoinResult() {
		return this.coinResult;
	}
	
	public Integer getCredit() {
		return this.credit;
	}
	
	public void setCoinResult(CoinResult res) {
		this.coinResult = res;
	}
	
	public void setCredit(Integer val) {
		this.credit = val;
	}
}
