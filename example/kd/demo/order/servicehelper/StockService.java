package kd.demo.order.servicehelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.kdtx.common.dto.BranchInvokerParam;
import kd.bos.kdtx.common.exception.NoRetryException;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;

/**
 * The example's branch service: prepare reserves the amount in paramStr, commit confirms it,
 * rollback gives back what prepare reserved. A short stock refuses with NoRetryException; an amount that is not a
 * number fails with NumberFormatException, which the invoker retries.
 */
public class StockService {
    public static final AtomicInteger STOCK = new AtomicInteger(100);
    /** Every call received, as "method paramStr". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public CommonDtxResponse prepare(BranchInvokerParam param) {
        CALLS.add("prepare " + param.getParamStr());
        int amount = Integer.parseInt(param.getParamStr());
        if (amount > STOCK.get()) {
            throw new NoRetryException("stock short: " + amount + " > " + STOCK.get());
        }
        CommonDtxResponse response = new CommonDtxResponse();
        response.put("reserved", amount);
        response.put("stock", STOCK.addAndGet(-amount));
        return response;
    }

    public String commit(BranchInvokerParam param) {
        CALLS.add("commit " + param.getParamStr());
        return "confirmed " + ((CommonDtxResponse) param.getLastReturn()).getInt("reserved");
    }

    public int rollback(BranchInvokerParam param) {
        CALLS.add("rollback " + param.getParamStr());
        // Nothing was reserved when prepare never ran.
        Object prepared = param.getLastReturn();
        return STOCK.addAndGet(prepared == null ? 0 : ((CommonDtxResponse) prepared).getInt("reserved"));
    }
}
