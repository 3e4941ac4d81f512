/*
 * Holds two Factory subclasses whose products list their inputs in order, with suppliers such as
 * the app context resolved.
 */
package provider

import app.AppContext
import di.Factory
import indexed.IndexedFactory

class ConnectionProvider(appContext: AppContext, factory: IndexedFactory, flag: Boolean) : Factory(appContext, factory, flag)

class ServiceProvider(index: Int, appContext: AppContext) : Factory(index, appContext)
