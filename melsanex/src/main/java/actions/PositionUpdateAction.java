/*
 * Applies position snapshots to the shared position directory, creating or updating each one by
 * id. It matches PositionSyncAction except that a full reload calls removeByConnection with false
 * instead of true.
 */
package actions;

import app.trading.OrderRequest;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.service.srvc.TradingService;

import java.util.Iterator;
import java.util.List;

public class PositionUpdateAction extends SyncAction {
	private List positions;
	public PositionUpdateAction(List positions, boolean clearFirst) {
		this.positions = positions;
		this.clearFirst = clearFirst;
	}
	public PositionUpdateAction(OrderRequest pos) {
		this(CommonUtil.toList(new OrderRequest[] {
				pos
		}), false);
	}
	@Override
	public void consume(TradingService service) {
		// Single-position updates from the one-snapshot constructor never touch the loading flag.
		if(clearFirst)
			service.loadingPositions = false;
		// Clearing happens before the loop, so the incoming snapshots are not removed with the old
		// positions.
		if(clearFirst)
			PositionDirectory.removeByConnection(service.getConnection(), false);
		for(Iterator iterator = positions.iterator(); iterator.hasNext();) {
			OrderRequest p = (OrderRequest)iterator.next();
			Position position = Position.from(p);
			// A null from Position.from drops the snapshot. Otherwise, a known id means updated
			// and an unknown one means created.
			if(position != null)
				if(PositionDirectory.find(p.getId()) != null)
					PositionDirectory.updated(position);
				else
					PositionDirectory.created(position);
		}

	}
}
