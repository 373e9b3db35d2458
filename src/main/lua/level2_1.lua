-- Folder 2, level 1: 3 electron(s), target zone top.
level{ground = "L_Ground0.png", scale = 1.3, target = {2, 405, 415}, score = {2, 26, 52, 104, 3, 4}, clouds = 3, revive = true,
	{2, 3.61, 1.59, -0.83, 3.3}, {3, 4.39, 1.91, -1.36, -0.53}, {1, 3.61, 2.22}}
