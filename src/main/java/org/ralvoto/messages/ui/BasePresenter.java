/*
 * Base for presenters that tie a context, a resettable view and a model together. Construction
 * registers the presenter as an observer of the given model, so that model must be non-null.
 */
package org.ralvoto.messages.ui;

import android.content.Context;

import org.ralvoto.messages.model.Model;
import org.ralvoto.messages.model.ModelObserver;
import org.ralvoto.messages.util.LoadCallback;

public abstract class BasePresenter implements ModelObserver {
	protected final Context context;
	
	protected Resettable view;

	protected Model model;

	public BasePresenter(Context context, Resettable view, Model model) {
		this.context = context;
		
		this.view = view;
		
		this.model = model;
		model.addObserver(this);
	}

	public abstract void present(LoadCallback onPresentMarker);
	
	public Resettable getView(){
		return view;
	}
	
	public void setView(Resettable view){
		this.view = view;
	}
	
	public Model getModel(){
		return model;
	}
	
	/**
	 * Swaps only the reference. Observer registration stays with the model that was passed to the
	 * constructor.
	 */
	public void setModel(Model model){
		this.model = model;
	}
	
	public abstract void cancelBackgroundLoading();
}
