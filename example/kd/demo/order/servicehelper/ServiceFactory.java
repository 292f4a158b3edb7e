package kd.demo.order.servicehelper;

/**
 * The example's business app (cloud "demo", app "order"): BranchInvoker reaches its branch
 * service through this factory.
 */
public class ServiceFactory {
    public static Object getService(String serviceName) {
        return "StockService".equals(serviceName) ? new StockService() : null;
    }
}
