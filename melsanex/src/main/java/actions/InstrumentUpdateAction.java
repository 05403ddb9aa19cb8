/*
 * Carries a partial set of instrument attributes for one instrument key and, when consumed, merges
 * them into the matching registered instrument. The setters fill only the attributes that arrived.
 * Zero numbers, blank strings and a null date count as absent and leave the stored value alone.
 * MWInstrument.update is called only when at least one attribute actually changed.
 */
package actions;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.srvc.TradingService;

import java.util.Date;

public class InstrumentUpdateAction extends SyncAction {
	private String key;
	private double minTick;
	private double strikePrice;
	private String underlying;
	private String title;
	private String currency;
	private Date expiryDate;
	private int contractSize;
	public InstrumentUpdateAction(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}
	public double getMinTick() {
		return minTick;
	}
	public void setMinTick(double minTick) {
		this.minTick = minTick;
	}
	public double getStrikePrice() {
		return strikePrice;
	}
	public void setStrikePrice(double strikePrice) {
		this.strikePrice = strikePrice;
	}
	public String getUnderlying() {
		return underlying;
	}
	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	public int getContractSize() {
		return contractSize;
	}
	public void setContractSize(int contractSize) {
		this.contractSize = contractSize;
	}
	@Override
	public void consume(TradingService service) {
		boolean update = false;
		// An unknown key is logged as a warning and nothing else happens.
		MWInstrument instr = MWInstrument.getByKey(key);
		if(instr == null) {
			CommonUtil.logger.warning((new StringBuilder("UpdateInstrumentAction::consume() instrument not found: ")).append(key).toString());
			return;
		}
		// For example, a minTick of 0.25 against a stored 0.5 replaces the stored value, unless
		// the instrument has a tick override, in which case it keeps its own tick.
		if(minTick != 0.0D && minTick != instr.getMinTick() && !instr.isTickOverride()) {
			instr.setMinTick(minTick);
			update = true;
		}
		if(!CommonUtil.isBlank(underlying) && !CommonUtil.isEqual(underlying, instr.getUnderlying())) {
			instr.setUnderlying(underlying);
			update = true;
		}
		if(!CommonUtil.isBlank(currency) && !CommonUtil.isEqual(currency, instr.getCurrency())) {
			instr.setCurrency(currency);
			update = true;
		}
		if(!CommonUtil.isBlank(title) && !CommonUtil.isEqual(title, instr.getTitle())) {
			instr.setTitle(title);
			update = true;
		}
		if(expiryDate != null && !CommonUtil.isEqual(expiryDate, instr.getExpiryDate())) {
			instr.setExpiryDate(expiryDate);
			update = true;
		}
		// Because 0 means absent, a received contract size can never set a stored size to 0.
		if(contractSize != 0 && contractSize != instr.getContractSize()) {
			instr.setContractSize(contractSize);
			update = true;
		}
		// The strike price applies only to option instruments. A received 0 never overwrites, so a
		// stored strike cannot be cleared this way.
		if(strikePrice != 0.0D && instr.getType().isOption() && (instr.getStrikePrice().doubleValue() == 0.0D || strikePrice != instr.getStrikePrice().doubleValue())) {
			instr.setStrikePrice(strikePrice);
			update = true;
		}
		// Repeating identical data therefore leaves the instrument untouched and produces no
		// update call.
		if(update)
			MWInstrument.update(instr);
	}
}
