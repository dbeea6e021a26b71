// Shared script of the bundled self-service forms. A form page calls
// SelfServiceForm.start({ fields: [...], messageName: "..." }) when it has loaded. Fields are kept
// in the task as string data items of the same name. A form with a messageName sends its values
// as a request (anonymous forms); one without completes the task, which sends its data as the
// task event.
var SelfServiceForm = (function () {
	var options = null;
	var task = null;
	var sent = false;

	function callHost(action, parameters, callback) {
		parameters = parameters || {};
		parameters.callback = callback || "";
		NativeHostProxy.callHost(JSON.stringify({
			action: action,
			actionName: action,
			callback: callback || "",
			userState: action,
			parameters: parameters
		}));
	}

	function field(name) {
		return document.getElementById(name);
	}

	function values() {
		var result = {};
		options.fields.forEach(function (name) {
			result[name] = field(name).value;
		});
		return result;
	}

	function storeValues() {
		if (task === null) {
			return;
		}
		var items = task.dataItems || [];
		var current = values();
		options.fields.forEach(function (name) {
			var item = items.filter(function (i) { return i.name === name; })[0];
			if (!item) {
				item = { name: name, type: "string" };
				items.push(item);
			}
			item.value = current[name];
		});
		task.dataItems = items;
	}

	// Always answers, as the host waits for SaveTask when it asks the form to save its state.
	function save() {
		storeValues();
		callHost("SaveTask", { data: task, navigationHistory: {} });
	}

	function showStatus(text) {
		field("status").textContent = text;
	}

	function missingField() {
		var current = values();
		return options.fields.filter(function (name) {
			return field(name).required && current[name].trim() === "";
		})[0];
	}

	return {
		start: function (formOptions) {
			options = formOptions;
			callHost("SetLeftNavButtonAction", { action: "None" });
			// A request form is not submitted as a task, so its button sends the request.
			callHost("SetRightNavButtonAction", { action: options.messageName ? "Send" : "Finish" });
			callHost("GetTask", {}, "SelfServiceForm.taskLoaded");
		},

		taskLoaded: function (reply) {
			task = reply.response.data;
			(task.dataItems || []).forEach(function (item) {
				if (options.fields.indexOf(item.name) >= 0 && item.value !== undefined) {
					field(item.name).value = item.value;
				}
			});
		},

		submit: function () {
			var missing = missingField();
			if (missing) {
				showStatus("Please fill in " + field(missing).getAttribute("data-label") + ".");
				return;
			}
			save();
			if (options.messageName) {
				if (!sent) {
					callHost("MakeRequest", {
						messageName: options.messageName,
						data: JSON.stringify(values()),
						promptText: "Sending\u2026"
					}, "SelfServiceForm.requestDone");
				}
			} else {
				callHost("CompleteTask", {});
			}
		},

		requestDone: function (reply) {
			var response = reply.response || {};
			callHost("AcknowledgeRequestComplete", {});
			if (response.result === "Complete") {
				sent = true;
				showStatus(options.doneText || "Thank you, your request has been sent.");
				callHost("SetRightNavButtonAction", { action: "None" });
			} else {
				showStatus("Your request could not be sent. Please try again later.");
			}
		},

		saveState: save
	};
})();

function leftNavButtonTapped() {
}

function rightNavButtonTapped() {
	SelfServiceForm.submit();
}

function saveState() {
	SelfServiceForm.saveState();
}
