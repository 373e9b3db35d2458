-- Folder 1, level 9: 4 electron(s), a splitting one, target zone top.
level{ground = "L_Ground0.png", scale = 1.3, target = {1, 415, 407}, score = {2, 24, 48, 96, 4, 4}, clouds = 2,
	{4, 3.61, 1.59, 1.79, 1.27}, {2, 4.39, 1.91, -2.09, 2.26}, {3, 3.61, 2.22, -0.85, -1.01}, {1, 4.39, 2.5}}
