package stubs.pay;

/** Stand-in for the Alipay agent (pay id 10); see StandInPayAgent. */
public class AliPayStandInAgent extends StandInPayAgent {

	@Override
	public int getPayId() {
		return 10;
	}

	@Override
	public String getFeeFileName() {
		return "feedata_standin_ali.xml";
	}
}
