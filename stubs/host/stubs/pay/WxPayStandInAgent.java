package stubs.pay;

/** Stand-in for the WeChat Pay agent (pay id 11); see StandInPayAgent. */
public class WxPayStandInAgent extends StandInPayAgent {

	@Override
	public int getPayId() {
		return 11;
	}

	@Override
	public String getFeeFileName() {
		return "feedata_standin_wx.xml";
	}
}
