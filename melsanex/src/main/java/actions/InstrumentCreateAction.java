/*
 * Registers one new instrument: when consumed, it converts the received description to an
 * instrument and passes it to MWInstrument.create.
 */
package actions;

import app.trading.Instrument2;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.srvc.TradingService;

public class InstrumentCreateAction extends SyncAction {
	private Instrument2 info;

	public InstrumentCreateAction(Instrument2 info) {
		this.info = info;
	}

	@Override
	public void consume(TradingService service) {
		MWInstrument.create(info.toInstrument());
	}
}
